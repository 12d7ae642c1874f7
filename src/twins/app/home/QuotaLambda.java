package app.home;

import com.galriria.vpn.core.QuotaUi;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Forwards five captured values to QuotaCardContent. The flag word is always O.d_2.S(1).
 */
public final class QuotaLambda implements Function2 {
   public final R4.a_2 $onAction;
   public final R4.a_2 $onQuota;
   public final QuotaUi $quota;
   public final R4.a_2 $settings;
   public final PromoUi $state;

   public QuotaLambda(QuotaUi quota, PromoUi state, R4.a_2 onAction, R4.a_2 onQuota, R4.a_2 settings, int changed) {
      this.$quota = quota;
      this.$state = state;
      this.$onAction = onAction;
      this.$onQuota = onQuota;
      this.$settings = settings;
   }

   public final Object invoke(Object composerObj, Object changed) {
      O.p composer = (O.p)composerObj;
      ((Number)changed).intValue();
      int flags = O.d_2.S(1);
      // Argument order is positional, and three of the arguments share type R4.a_2. Swapping
      // onAction, onQuota or settings compiles without error.
      VpnScreenKt.QuotaCardContent(this.$quota, this.$state, this.$onAction, this.$onQuota, this.$settings, composer, flags);
      return Unit.INSTANCE;
   }
}
