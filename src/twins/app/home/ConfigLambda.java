/*
 * Compose content lambda with two variants, chosen by which constructor ran. In both variants,
 * invoke calls composer.P() when the low two bits of changed equal 2 and composer.B() is true.
 * Otherwise it remembers a click handler keyed on the captured inputs and passes it, with slot
 * content, to L.L_2.e. Variant 0 wraps $onTurbo and $onRun in an OfferClickHandler and shows a
 * QuotaDialogSlot for the QuotaCfg. Variant 1 wraps $onRun, the Context and the UpdateCfg in an
 * UpdateClickHandler and shows tabOne.
 */
package app.home;

import android.content.Context;

import com.galriria.vpn.data.QuotaCfg;
import com.galriria.vpn.data.UpdateCfg;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Two modes chosen by the constructor. With $data 0, $onTurbo is a Function0 and $p_paywall a
 * QuotaCfg. With $data 1, they are a Context and an UpdateCfg.
 */
public final class ConfigLambda implements Function2 {
   public final int $data;
   public final Function0 $onRun;
   public final Object $onTurbo;
   public final Object $p_paywall;

   /**
    * This constructor fixes $data to 0, so invoke takes the offer branch and casts $onTurbo to
    * Function0 and $p_paywall to QuotaCfg.
    */
   public ConfigLambda(Function0 onRun, Function0 onTurbo, QuotaCfg paywall) {
      this.$data = 0;
      this.$onRun = onRun;
      this.$onTurbo = onTurbo;
      this.$p_paywall = paywall;
   }

   public final Object invoke(Object composerObj, Object changed) {
      O.p composer;
      switch(this.$data) {
      case 0:
         composer = (O.p)composerObj;
         // Only the low two bits of changed are tested. For example, 6 & 3 is 2, so the body may
         // be replaced by P(), while 7 & 3 is 3, so the body always runs.
         if((((Number)changed).intValue() & 3) == 2 && composer.B()) {
            composer.P();
         } else {
            composer.U(622356393);
            Function0 onRun = this.$onRun;
            boolean runChanged = composer.f(onRun);
            Object remembered = composer.K();
            // Only onRun is passed to f, so a change to $onTurbo alone keeps the stored
            // OfferClickHandler. A new handler is built when f reports a change or when K()
            // returned O.l_2.a.
            if(runChanged || remembered == O.l_2.a) {
               remembered = new OfferClickHandler(4, (Function0)this.$onTurbo, onRun);
               composer.d0(remembered);
            }

            Function0 onClick = (Function0)remembered;
            composer.p(false);
            L.L_2.e(onClick, null, false, null, null, null, W.g_2.b(-179339974, new QuotaDialogSlot((QuotaCfg)this.$p_paywall, 2), composer), composer, 805306368);
         }

         return Unit.INSTANCE;
      default:
         composer = (O.p)composerObj;
         if((((Number)changed).intValue() & 3) == 2 && composer.B()) {
            composer.P();
         } else {
            composer.U(1890918095);
            Context context = (Context)this.$onTurbo;
            boolean contextChanged = composer.h(context);
            UpdateCfg updateCfg = (UpdateCfg)this.$p_paywall;
            // The single | makes both the h and f calls run on every pass, which || would not do
            // once contextChanged is true.
            boolean anyChanged = contextChanged | composer.f(updateCfg);
            Object remembered = composer.K();
            if(anyChanged || remembered == O.l_2.a) {
               remembered = new UpdateClickHandler(this.$onRun, context, updateCfg, 4);
               composer.d0(remembered);
            }

            Function0 onClick = (Function0)remembered;
            composer.p(false);
            L.L_2.e(onClick, null, false, null, null, null, TabComposables.tabOne, composer, 805306368);
         }

         return Unit.INSTANCE;
      }
   }

   /**
    * This constructor fixes $data to 1, which sends invoke to the default branch, where $onTurbo
    * must be a Context and $p_paywall an UpdateCfg.
    */
   public ConfigLambda(Context context, UpdateCfg updateCfg, Function0 onRun) {
      this.$data = 1;
      this.$onTurbo = context;
      this.$p_paywall = updateCfg;
      this.$onRun = onRun;
   }
}
