/*
 * Holds ComposeSlotLambda.itemSlot in one shared W.b_2 with a fixed key.
 */
package app.home;

public abstract class ProfileComposable {
    public static final W.b_2 profileHeader = new W.b_2(2023302141, false, ComposeSlotLambda.itemSlot);
}
