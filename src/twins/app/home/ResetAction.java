/*
 * A no-argument callback that resets two shared Compose states. The mode fixed at construction
 * chooses which writes happen, and every kind ends with secondary raised to true.
 */
package app.home;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ResetAction implements Function0 {
    public final int mode;
    public final MutableState primary;
    public final MutableState secondary;

    public ResetAction(MutableState primary, MutableState secondary, int mode) {
        this.mode = mode;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public Object invoke() {
        // Kinds 0 and 2 clear primary and set secondary through assignBoolFlag; kind 1 writes
        // false through assignBoolState; any other kind writes Boolean.TRUE to secondary directly.
        switch (mode) {
            case 0:
                primary.setValue(null);
                HomeScreenKt.assignBoolFlag(secondary, true);
                return Unit.INSTANCE;
            // Kind 1 is the only kind that leaves primary non-null. It writes false through the
            // helper instead of clearing primary to null, and it still raises secondary.
            case 1:
                HomeScreenKt.assignBoolState(primary, false);
                HomeScreenKt.assignBoolFlag(secondary, true);
                return Unit.INSTANCE;
            // Kind 2 makes exactly the same writes as kind 0.
            case 2:
                primary.setValue(null);
                HomeScreenKt.assignBoolFlag(secondary, true);
                return Unit.INSTANCE;
            // Any other mode still clears primary first, then skips the helper for secondary.
            default: {
                primary.setValue(null);
                secondary.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            }
        }
    }
}
