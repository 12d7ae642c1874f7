/*
 * Holds IconComposables.languageIcon and closeIcon, each in its own W.b_2 with a fixed key.
 */
package app.home;

public abstract class SelectorComposables {
    public static final W.b_2 headerComposable = new W.b_2(-281766858, false, IconComposables.languageIcon);
    public static final W.b_2 footerComposable = new W.b_2(2110825422, false, IconComposables.closeIcon);
}
