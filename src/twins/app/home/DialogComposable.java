/*
 * Holds ComposeSlotLambda.itemAltSlot in one shared W.b_2 with a fixed key.
 */
package app.home;

public abstract class DialogComposable {
    public static final W.b_2 dialogContent = new W.b_2(440073155, false, ComposeSlotLambda.itemAltSlot);
}
