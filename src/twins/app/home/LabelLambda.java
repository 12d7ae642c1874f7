/*
 * Compose content lambda that, depending on $data, either shows tabTwo through L.L_2.e with a
 * click handler or draws a tinted, padded label for a String. Both branches call composer.P()
 * instead when changed & 3 is 2 and B() is true.
 */
package app.home;

import L.f1_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * With $data 0, $label must be a Function0 click handler shown with tabTwo. With any other value, it
 * must be the String to display.
 */
public final class LabelLambda implements Function2 {
   public final int $data;
   public final Object $label;

   public LabelLambda(Object label, int data) {
      this.$data = data;
      this.$label = label;
   }

   public final Object invoke(Object composerObj, Object changed) {
      O.p composer;
      switch(this.$data) {
      case 0:
         composer = (O.p)composerObj;
         if((((Number)changed).intValue() & 3) == 2 && composer.B()) {
            composer.P();
         } else {
            // $label goes straight in as the click handler, with no remember step, so each run
            // passes the instance captured at construction.
            L.L_2.e((Function0)this.$label, null, false, null, null, null, TabComposables.tabTwo, composer, 805306374);
         }

         return Unit.INSTANCE;
      default:
         composer = (O.p)composerObj;
         if((((Number)changed).intValue() & 3) == 2 && composer.B()) {
            composer.P();
         } else {
            a0.l_2 modifier = a0.l_2.a;
            // The value 10 is used twice: for the spacer drawn above the label and as the second
            // padding value inside the label box.
            float spacing = 10;
            z.b_2.a(composer, androidx.compose.foundation.layout.c_2.e(modifier, spacing));
            long color = ThemeColors.outline;
            long fontSize = v2.n_2.v(15);
            N0.k_2 fontWeight = N0.k_2.t;
            long lineHeight = v2.n_2.v(21);
            a0.o_2 fullWidth = androidx.compose.foundation.layout.c_2.c(modifier, 1.0F);
            float padding = 14;
            // The background is the outline color at alpha 0.12, behind text drawn in the same
            // color at full strength. Padding 14 is passed to D.e_2.a and again as the first
            // padding value.
            a0.o_2 labelModifier = androidx.compose.foundation.layout.b_2.g(androidx.compose.foundation.a_2.b(r0.d_2.Q(fullWidth, D.e_2.a(padding)), h0.v_2.c(color, 0.12F), h0.q_2.a), padding, spacing);
            // The cast throws ClassCastException if $label is not a String, which happens when the
            // lambda was built with data 0 semantics but a nonzero $data.
            f1_2.b((String)this.$label, labelModifier, color, fontSize, fontWeight, null, 0L, null, lineHeight, 0, false, 0, 0, null, composer, 200064, 6, 130000);
         }

         return Unit.INSTANCE;
      }
   }
}
