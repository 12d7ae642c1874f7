/*
 * Holds IconComposables.keyText in one shared W.b_2 with a fixed key.
 */
package app.home;

public abstract class StatusComposable {
    public static final W.b_2 statusIcon = new W.b_2(-1136400759, false, IconComposables.keyText);
}
