package app.home;

import com.galriria.vpn.data.ReserveStore;

import base.Unit;
import coroutines.Continuation;
import functions.Action2;
import intrinsics.CoroutineState;
import lambdas.SuspendLambda;
import results.ResultChecks;
import scopes.CoroutineScope;

public final class WarmCheckCoroutine extends SuspendLambda implements Action2 {
    public WarmCheckCoroutine(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new WarmCheckCoroutine(2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((WarmCheckCoroutine) create((CoroutineScope) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Returns a Boolean result without suspending.
        CoroutineState coroutineSuspended = CoroutineState.COROUTINE_SUSPENDED;
        ResultChecks.throwOnFailure(obj);
        // When reserve is disabled, cfg() is never read because && short-circuits.
        return ReserveStore.INSTANCE.getEnabled() && ReserveStore.INSTANCE.cfg().getWarm();
    }
}
