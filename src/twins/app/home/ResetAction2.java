package app.home;

public final class ResetAction2 implements R4.a_2 {
    public final int kind;
    public final R4.a_2 action;
    public final O.a0_2 state;
    public final O.a0_2 dismissState;

    public ResetAction2(R4.a_2 action, O.a0_2 mutableState, O.a0_2 dismissState, int kind) {
        this.kind = kind;
        this.action = action;
        this.state = mutableState;
        this.dismissState = dismissState;
    }

    @Override
    public final Object invoke() {
        // Both kinds run the same steps. action runs first, then state is cleared to null, then
        // the dismiss flag is set, so action still sees the old state.
        switch (this.kind) {
            case 0:
                this.action.invoke();
                this.state.setValue(null);
                HomeScreenKt.assignBoolFlag(this.dismissState, true);
                return E4.B_2.a;
            default:
                this.action.invoke();
                this.state.setValue(null);
                HomeScreenKt.assignBoolFlag(this.dismissState, true);
                return E4.B_2.a;
        }
    }
}
