/*
 * Compose content for a quota dialog. It reads the current QuotaCfg from its MutableState and
 * hands it, with slot lambdas, to L.L_2.a. A remembered QuotaStateProvider(0) is the dismiss
 * action in both layouts. With a non-null PromoUi host, the slots are QuotaScreen, PromoOfferSlot
 * and QuotaText mode 0. Otherwise they are ConfigLambda mode 0, QuotaScreen with its other
 * argument order, and QuotaText modes 1 and 2.
 */
package app.home;

import androidx.compose.runtime.MutableState;

import com.galriria.vpn.data.PromoCfg;
import com.galriria.vpn.data.QuotaCfg;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class QuotaScreenLambda implements Function2 {
   public final PromoUi $host;
   public final MutableState $onAction;
   public final MutableState $onDismiss;
   public final Function0 $onPromo;
   public final Function1 $onUpgrade;
   public final PromoCfg $promoCfg;
   public final MutableState $quotaCfgState;

   public QuotaScreenLambda(PromoUi host, MutableState quotaCfgState, MutableState onAction, MutableState onDismiss, Function1 onUpgrade, PromoCfg promoCfg, Function0 onPromo) {
      this.$host = host;
      this.$quotaCfgState = quotaCfgState;
      this.$onAction = onAction;
      this.$onDismiss = onDismiss;
      this.$onUpgrade = onUpgrade;
      this.$promoCfg = promoCfg;
      this.$onPromo = onPromo;
   }

   public final Object invoke(Object composerObj, Object changed) {
      O.p composer = (O.p)composerObj;
      if((((Number)changed).intValue() & 3) == 2 && composer.B()) {
         composer.P();
      } else {
         // Reading the MutableState inside invoke, as Compose does, makes a later change to the
         // config run this lambda again, so every slot below gets the current value.
         QuotaCfg quotaCfg = (QuotaCfg)this.$quotaCfgState.getValue();
         composer.U(1890757926);
         Object remembered = composer.K();
         // No key is compared here, so the provider is built only when K() returns O.l_2.a and is
         // reused on every later pass.
         if(remembered == O.l_2.a) {
            remembered = new QuotaStateProvider(0);
            composer.d0(remembered);
         }

         Function0 dismissAction = (Function0)remembered;
         composer.p(false);
         // host selects both the layout and the group key passed to U, -1515640708 or -1514084694,
         // so the two layouts never share a group key.
         if(this.$host != null) {
            composer.U(-1515640708);
            long containerColor = ThemeColors.onPrimary;
            long titleColor = ThemeColors.muted;
            long textColor = ThemeColors.text;
            // quotaCfg comes second in this QuotaScreen constructor call and last in the else
            // branch. The two argument orders call different constructors.
            L.L_2.a(dismissAction, W.g_2.b(388465934, new QuotaScreen(dismissAction, quotaCfg, this.$onAction, this.$onDismiss), composer), null, null, W.g_2.b(-1732582262, new PromoOfferSlot(this.$host, this.$onUpgrade, this.$promoCfg, quotaCfg, dismissAction), composer), W.g_2.b(958381161, new QuotaText(quotaCfg, 0), composer), null, containerColor, 0L, titleColor, textColor, 0.0F, null, composer, 102432822, 12956);
            composer.p(false);
         } else {
            composer.U(-1514084694);
            long containerColor = ThemeColors.onPrimary;
            long titleColor = ThemeColors.muted;
            long textColor = ThemeColors.text;
            // $onPromo becomes ConfigLambda's onRun and the dismiss action becomes its onTurbo, so
            // the remembered OfferClickHandler receives both.
            L.L_2.a(dismissAction, W.g_2.b(1861692311, new ConfigLambda(this.$onPromo, dismissAction, quotaCfg), composer), null, W.g_2.b(155562709, new QuotaScreen(dismissAction, this.$onAction, this.$onDismiss, quotaCfg), composer), W.g_2.b(-1550566893, new QuotaText(quotaCfg, 1), composer), W.g_2.b(-256148046, new QuotaText(quotaCfg, 2), composer), null, containerColor, 0L, titleColor, textColor, 0.0F, null, composer, 102435894, 12948);
            composer.p(false);
         }
      }

      return Unit.INSTANCE;
   }
}
