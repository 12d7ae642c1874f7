/*
 * Holds IconComposables.defaultText in one shared W.b_2 with a fixed key.
 */
package app.home;

public abstract class FooterComposable {
    public static final W.b_2 footerIcon = new W.b_2(-1393194241, false, IconComposables.defaultText);
}
