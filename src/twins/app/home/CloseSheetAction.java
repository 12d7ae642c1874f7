package app.home;

import com.galriria.vpn.core.VpnManager;
import com.galriria.vpn.data.ReferralRepository;

/**
 * One class serves several callbacks on a shared state, and kind picks the behaviour. Kinds above
 * 8 toggle the value.
 */
public final class CloseSheetAction implements R4.a_2 {
    public final int kind;
    public final O.a0_2 state;

    public CloseSheetAction(O.a0_2 mutableState, int kind) {
        this.kind = kind;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                HomeScreenKt.assignBoolState(this.state, false);
                return E4.B_2.a;
            case 1:
                // Auto selection is requested before the sheet state is cleared.
                VpnManager.INSTANCE.selectAuto();
                HomeScreenKt.assignBoolState(this.state, false);
                return E4.B_2.a;
            case 2:
                HomeScreenKt.assignBoolFlag(this.state, false);
                return E4.B_2.a;
            case 3:
                this.state.setValue(Boolean.FALSE);
                return E4.B_2.a;
            case 4:
                HomeScreenKt.assignBoolState(this.state, true);
                return E4.B_2.a;
            case 5:
                this.state.setValue(Boolean.TRUE);
                return E4.B_2.a;
            case 6:
                this.state.setValue(Boolean.FALSE);
                return E4.B_2.a;
            case 7:
                this.state.setValue(Boolean.FALSE);
                return E4.B_2.a;
            case 8:
                this.state.setValue(Boolean.FALSE);
                // Stores the current time, in milliseconds since the epoch, after the state is set
                // to false.
                ReferralRepository.INSTANCE.setUpdatePromptAt(System.currentTimeMillis());
                return E4.B_2.a;
            default:
                // The value must be a non-null Boolean, otherwise the cast or the unboxing throws.
                O.a0_2 mutableState = this.state;
                mutableState.setValue(!((Boolean) mutableState.getValue()));
                return E4.B_2.a;
        }
    }
}
