/*
 * A coroutine body that yields true only when the reserve store is enabled and its config's warm
 * setting is true. create ignores its argument and builds a fresh instance with arity 2, and
 * invoke runs that instance at once with Unit.
 */
package app.home;

import com.galriria.vpn.data.ReserveStore;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class WarmCheckCoroutine extends SuspendLambda implements Function2 {
    public WarmCheckCoroutine(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The scope passed in is dropped, since the body captures no state.
        return new WarmCheckCoroutine(2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((WarmCheckCoroutine) create((CoroutineScope) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Returns a Boolean result without suspending.
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure result is rethrown here, before the store is read.
        ResultKt.throwOnFailure(obj);
        // When reserve is disabled, cfg() is never read because && short-circuits.
        return ReserveStore.INSTANCE.getEnabled() && ReserveStore.INSTANCE.cfg().getWarm();
    }
}
