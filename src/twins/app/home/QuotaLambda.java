/*
 * Recomposition callback that calls VpnScreenKt.QuotaCardContent again with the captured quota,
 * the promo state and three Function0 callbacks. Flags come from O.d_2.S(1).
 */
package app.home;

import androidx.compose.runtime.Composer;

import com.galriria.vpn.core.QuotaUi;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class QuotaLambda implements Function2 {
   public final Function0 $onAction;
   public final Function0 $onQuota;
   public final QuotaUi $quota;
   public final Function0 $settings;
   public final PromoUi $state;

   /**
    * Fields are stored in the same order in which invoke passes them to QuotaCardContent, so the
    * constructor's argument order decides which callback lands in which slot.
    */
   public QuotaLambda(QuotaUi quota, PromoUi state, Function0 onAction, Function0 onQuota, Function0 settings, int changed) {
      this.$quota = quota;
      this.$state = state;
      this.$onAction = onAction;
      this.$onQuota = onQuota;
      this.$settings = settings;
   }

   public final Object invoke(Object composerObj, Object changed) {
      Composer composer = (Composer)composerObj;
      ((Number)changed).intValue();
      // A constant 1 goes into O.d_2.S, so every instance passes the same flags, whatever value
      // the constructor or invoke received.
      int flags = O.d_2.S(1);
      // Argument order is positional, and three of the arguments share type Function0. Swapping
      // onAction, onQuota or settings compiles without error.
      VpnScreenKt.QuotaCardContent(this.$quota, this.$state, this.$onAction, this.$onQuota, this.$settings, composer, flags);
      return Unit.INSTANCE;
   }
}
