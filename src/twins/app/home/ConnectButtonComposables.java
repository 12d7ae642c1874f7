/*
 * Holds ComposeSlotLambda.buttonSlot in one shared W.b_2 with a fixed key.
 */
package app.home;

public abstract class ConnectButtonComposables {
    public static final W.b_2 connectButton = new W.b_2(-556425361, false, ComposeSlotLambda.buttonSlot);
}
