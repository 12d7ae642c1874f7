/*
 * Builds four W.b_2 holders in one static block. The first two wrap ComposeSlotLambda slots, and
 * the last two wrap IconComposables.textSlot and textSlotB, each with its own key.
 */
package app.home;

public abstract class TabComposables {
    public static final W.b_2 tabFour;
    public static final W.b_2 tabOne;
    public static final W.b_2 tabThree;
    public static final W.b_2 tabTwo;

    static {
        tabOne = new W.b_2(-632914034, false, ComposeSlotLambda.textButtonSlot);
        tabTwo = new W.b_2(1466824396, false, ComposeSlotLambda.textButtonAltSlot);
        tabThree = new W.b_2(1667138663, false, IconComposables.textSlot);
        tabFour = new W.b_2(-1577959418, false, IconComposables.textSlotB);
    }
}
