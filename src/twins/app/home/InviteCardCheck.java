package app.home;

import com.galriria.vpn.core.VpnManager;
import com.galriria.vpn.data.ReferralRepository;

import base.Unit;
import coroutines.Continuation;
import functions.Action0;
import functions.Action2;
import intrinsics.CoroutineState;
import lambdas.SuspendLambda;
import results.ResultChecks;
import runtime.MutableState;
import scopes.CoroutineScope;

public final class InviteCardCheck extends SuspendLambda implements Action2 {
    public final Action0 onConnected;
    public final MutableState stateFlow;
    public final MutableState inviteFlag;

    public InviteCardCheck(Action0 action0, MutableState mutableState, MutableState mutableState2, Continuation continuation) {
        super(2, continuation);
        this.onConnected = action0;
        this.stateFlow = mutableState;
        this.inviteFlag = mutableState2;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        MutableState mutableState = this.stateFlow;
        MutableState mutableState2 = this.inviteFlag;
        return new InviteCardCheck(this.onConnected, mutableState, mutableState2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((InviteCardCheck) create((CoroutineScope) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineState coroutineSuspended = CoroutineState.COROUTINE_SUSPENDED;
        ResultChecks.throwOnFailure(obj);
        if (this.stateFlow.getValue() == VpnManager.State.Connected) {
            // onConnected runs on every Connected check, whether or not the invite card is due.
            this.onConnected.invoke();
            if (ReferralRepository.INSTANCE.getShouldShowInviteCard()) {
                // The card is marked shown in the same pass that raises the flag, so one check
                // cannot raise it twice.
                this.inviteFlag.setValue(Boolean.TRUE);
                ReferralRepository.INSTANCE.markInviteCardShown();
            }
        } else {
            // Every state other than Connected, including Connecting, clears the flag.
            this.inviteFlag.setValue(Boolean.FALSE);
        }
        return Unit.INSTANCE;
    }
}
