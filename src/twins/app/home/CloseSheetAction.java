/*
 * Runs one fixed update on a boolean MutableState when invoked, chosen by kind. Because kind is
 * set once in the constructor, each instance always performs the same update.
 */
package app.home;

import androidx.compose.runtime.MutableState;

import com.galriria.vpn.core.VpnManager;
import com.galriria.vpn.data.ReferralRepository;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CloseSheetAction implements Function0 {
    public final int kind;
    public final MutableState state;

    public CloseSheetAction(MutableState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                HomeScreenKt.assignBoolState(this.state, false);
                return Unit.INSTANCE;
            // Kind 1 calls VpnManager.selectAuto() before closing, so the selection runs even if
            // state is already false.
            case 1:
                VpnManager.INSTANCE.selectAuto();
                HomeScreenKt.assignBoolState(this.state, false);
                return Unit.INSTANCE;
            case 2:
                HomeScreenKt.assignBoolFlag(this.state, false);
                return Unit.INSTANCE;
            case 3:
                this.state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 4:
                HomeScreenKt.assignBoolState(this.state, true);
                return Unit.INSTANCE;
            case 5:
                this.state.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            case 6:
                this.state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 7:
                this.state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            // Kind 8 clears state first, then stores the current System.currentTimeMillis()
            // through setUpdatePromptAt.
            case 8:
                this.state.setValue(Boolean.FALSE);
                ReferralRepository.INSTANCE.setUpdatePromptAt(System.currentTimeMillis());
                return Unit.INSTANCE;
            // Any other kind, including negatives, flips the value. state must hold a non-null
            // Boolean, or the cast and unboxing throw.
            default:
                this.state.setValue(!((Boolean) this.state.getValue()));
                return Unit.INSTANCE;
        }
    }
}
