/*
 * Coroutine body that calls Quota.INSTANCE.sync() once and completes with Unit. sync is called
 * without a continuation, so invokeSuspend runs to the end in one pass and never returns the
 * suspended marker.
 */
package app.home;

import com.galriria.vpn.core.Quota;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class QuotaSyncCoroutine extends SuspendLambda implements Function2 {
   public QuotaSyncCoroutine(int arity, Continuation completion) {
      super(arity, completion);
   }

   public final Continuation create(Object value, Continuation completion) {
      // The value argument is dropped and arity 2 is passed. Each invoke goes through create, so
      // every launch runs on its own new instance.
      return new QuotaSyncCoroutine(2, completion);
   }

   public final Object invoke(Object scope, Object completion) {
      return ((QuotaSyncCoroutine)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      C5.d_2.h0(result);
      Quota.INSTANCE.sync();
      return Unit.INSTANCE;
   }
}
