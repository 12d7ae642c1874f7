/*
 * Recomposition callback that calls VpnScreenKt.drawSizedIcon with the captured size and with
 * flags from O.d_2.S(7), whatever changed value arrives.
 */
package app.home;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DimensionLambda implements Function2 {
   public final float $size;

   public DimensionLambda(float size, int changed) {
      this.$size = size;
   }

   public final Object invoke(Object composerObj, Object changed) {
      Composer composer = (Composer)composerObj;
      ((Number)changed).intValue();
      int flags = O.d_2.S(7);
      VpnScreenKt.drawSizedIcon(this.$size, composer, flags);
      return Unit.INSTANCE;
   }
}
