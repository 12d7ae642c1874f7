/*
 * Coroutine body that reads the VPN state held in stateFlow once, runs onConnected when it is
 * Connected, and may raise inviteFlag. create copies the three captured values into a fresh
 * instance bound to a new continuation, and invoke runs that instance's invokeSuspend straight
 * away. The body never suspends and returns Unit.
 */
package app.home;

import com.galriria.vpn.core.VpnManager;
import com.galriria.vpn.data.ReferralRepository;

import androidx.compose.runtime.MutableState;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class InviteCardCheck extends SuspendLambda implements Function2 {
    public final Function0 onConnected;
    public final MutableState stateFlow;
    public final MutableState inviteFlag;

    public InviteCardCheck(Function0 onConnected, MutableState stateFlow, MutableState inviteFlag, Continuation continuation) {
        super(2, continuation);
        this.onConnected = onConnected;
        this.stateFlow = stateFlow;
        this.inviteFlag = inviteFlag;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new InviteCardCheck(this.onConnected, this.stateFlow, this.inviteFlag, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((InviteCardCheck) create((CoroutineScope) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Only Connected triggers the callback; any other state, including null, clears the invite
        // flag.
        if (this.stateFlow.getValue() == VpnManager.State.Connected) {
            this.onConnected.invoke();
            // When the repository says not to show the card, inviteFlag is left as it was rather
            // than set false; markInviteCardShown runs only on the path that raises the flag.
            if (ReferralRepository.INSTANCE.getShouldShowInviteCard()) {
                this.inviteFlag.setValue(Boolean.TRUE);
                ReferralRepository.INSTANCE.markInviteCardShown();
            }
        } else {
            this.inviteFlag.setValue(Boolean.FALSE);
        }
        return Unit.INSTANCE;
    }
}
