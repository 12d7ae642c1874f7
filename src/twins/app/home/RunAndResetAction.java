/*
 * Runs a given callback, then sets state to null and passes dismissState with true to
 * HomeScreenKt.assignBoolFlag. Both kind branches perform these same steps.
 */
package app.home;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RunAndResetAction implements Function0 {
    public final int kind;
    public final Function0 action;
    public final MutableState state;
    public final MutableState dismissState;

    public RunAndResetAction(Function0 action, MutableState state, MutableState dismissState, int kind) {
        this.kind = kind;
        this.action = action;
        this.state = state;
        this.dismissState = dismissState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // The callback runs first. If it throws, state is not cleared and assignBoolFlag
                // is not called.
                this.action.invoke();
                this.state.setValue(null);
                HomeScreenKt.assignBoolFlag(this.dismissState, true);
                return Unit.INSTANCE;
            default:
                this.action.invoke();
                this.state.setValue(null);
                HomeScreenKt.assignBoolFlag(this.dismissState, true);
                return Unit.INSTANCE;
        }
    }
}
