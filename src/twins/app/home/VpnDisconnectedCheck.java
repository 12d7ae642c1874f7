package app.home;

import com.galriria.vpn.core.VpnManager;

import base.Unit;
import coroutines.Continuation;
import functions.Action2;
import intrinsics.CoroutineState;
import lambdas.SuspendLambda;
import results.ResultChecks;

public final class VpnDisconnectedCheck extends SuspendLambda implements Action2 {
    // state handed to create, read in invokeSuspend
    public Object state;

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
        // invoke expects a VpnManager.State first; any other type throws ClassCastException in the
        // cast.
        return ((VpnDisconnectedCheck) create((VpnManager.State) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineState coroutineSuspended = CoroutineState.COROUTINE_SUSPENDED;
        ResultChecks.throwOnFailure(obj);
        // True only for Disconnected; every other state, including Stopping and Connecting, gives
        // false.
        return ((VpnManager.State) this.state) == VpnManager.State.Disconnected;
    }
}
