/*
 * Coroutine body that calls Quota.INSTANCE.refresh() once and finishes with Unit. The call is made
 * without a continuation, so invokeSuspend has no suspension point and runs straight through.
 */
package app.home;

import com.galriria.vpn.core.Quota;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class QuotaRefreshCoroutine extends SuspendLambda implements Function2 {
   public QuotaRefreshCoroutine(int arity, Continuation completion) {
      super(arity, completion);
   }

   public final Continuation create(Object value, Continuation completion) {
      // The value is ignored and arity 2 is passed, matching the two-argument invoke. Each invoke
      // therefore works on a fresh instance, and no state carries between runs.
      return new QuotaRefreshCoroutine(2, completion);
   }

   public final Object invoke(Object scope, Object completion) {
      return ((QuotaRefreshCoroutine)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      C5.d_2.h0(result);
      Quota.INSTANCE.refresh();
      return Unit.INSTANCE;
   }
}
