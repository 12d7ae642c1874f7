/*
 * Coroutine predicate over VpnManager.State that yields true only for Disconnected. invoke makes a
 * fresh instance through create, which stores the state argument, then runs invokeSuspend, which
 * compares that stored state with Disconnected and returns the boxed result without suspending.
 */
package app.home;

import com.galriria.vpn.core.VpnManager;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class VpnDisconnectedCheck extends SuspendLambda implements Function2 {
    // state handed to create, read in invokeSuspend
    public Object state;

    /**
     * create always passes arity 2, whatever arity built the instance it is called on.
     */
    public VpnDisconnectedCheck(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        VpnDisconnectedCheck vpnDisconnectedCheck = new VpnDisconnectedCheck(2, continuation);
        vpnDisconnectedCheck.state = obj;
        return vpnDisconnectedCheck;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // A first argument that is not a State fails this cast before create runs.
        return ((VpnDisconnectedCheck) create((VpnManager.State) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        return ((VpnManager.State) this.state) == VpnManager.State.Disconnected;
    }
}
