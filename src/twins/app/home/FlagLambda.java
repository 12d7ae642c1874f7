/*
 * Recomposition callback that calls VpnScreenKt.ServerLocationRow again with the long, the two
 * booleans and the Function0 captured at construction, in that order. Flags come from the stored
 * int.
 */
package app.home;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class FlagLambda implements Function2 {
   public final long $enabled;
   public final boolean $index$InlineMarker;
   public final Function0 $json$InlineMarker;
   public final int $line$InlineMarker;
   public final boolean $p_enabled;

   public FlagLambda(long enabled, boolean pEnabled, boolean index, Function0 json, int line) {
      this.$enabled = enabled;
      this.$p_enabled = pEnabled;
      this.$index$InlineMarker = index;
      this.$json$InlineMarker = json;
      this.$line$InlineMarker = line;
   }

   public final Object invoke(Object composerObj, Object changed) {
      Composer composer = (Composer)composerObj;
      ((Number)changed).intValue();
      // The | 1 sets bit 0 before O.d_2.S. For example, a stored 4 becomes 5, and 5 stays 5.
      int flags = O.d_2.S(this.$line$InlineMarker | 1);
      VpnScreenKt.ServerLocationRow(this.$enabled, this.$p_enabled, this.$index$InlineMarker, this.$json$InlineMarker, composer, flags);
      return Unit.INSTANCE;
   }
}
