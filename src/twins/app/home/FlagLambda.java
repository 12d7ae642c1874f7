package app.home;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Field names do not match their use. $enabled is a long, and the flag word is $line$InlineMarker.
 */
public final class FlagLambda implements Function2 {
   public final long $enabled;
   public final boolean $index$InlineMarker;
   public final R4.a_2 $json$InlineMarker;
   public final int $line$InlineMarker;
   public final boolean $p_enabled;

   public FlagLambda(long enabled, boolean pEnabled, boolean index, R4.a_2 json, int line) {
      this.$enabled = enabled;
      this.$p_enabled = pEnabled;
      this.$index$InlineMarker = index;
      this.$json$InlineMarker = json;
      this.$line$InlineMarker = line;
   }

   public final Object invoke(Object composerObj, Object changed) {
      O.p composer = (O.p)composerObj;
      ((Number)changed).intValue();
      // Arguments follow ServerLocationRow's order: long, two booleans, callback. The two booleans
      // are easy to swap unnoticed.
      int flags = O.d_2.S(this.$line$InlineMarker | 1);
      VpnScreenKt.ServerLocationRow(this.$enabled, this.$p_enabled, this.$index$InlineMarker, this.$json$InlineMarker, composer, flags);
      return Unit.INSTANCE;
   }
}
