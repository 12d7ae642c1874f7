/*
 * Captures a boolean, a callback and an int at construction, then on each invoke casts the first
 * argument to Composer and calls VipBanner with them. The unboxed changed argument is ignored.
 */
package app.home;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Redraws VipBanner from the captured boolean and callback.
 */
public final class ToggleLambda implements Function2 {
   public final boolean $content$InlineMarker;
   public final int $p_line$InlineMarker;
   public final Function0 $p_thumb$InlineMarker;

   /**
    * The constructor takes thumb before line, the reverse of the field declaration order, so
    * callers must follow the parameter order rather than the field order.
    */
   public ToggleLambda(boolean content, Function0 thumb, int line) {
      this.$content$InlineMarker = content;
      this.$p_thumb$InlineMarker = thumb;
      this.$p_line$InlineMarker = line;
   }

   public final Object invoke(Object composerObj, Object changed) {
      Composer composer = (Composer)composerObj;
      ((Number)changed).intValue();
      // $p_line$InlineMarker is the flag word, OR'd with 1 before O.d_2.S.
      int flags = O.d_2.S(this.$p_line$InlineMarker | 1);
      VpnScreenKt.VipBanner(this.$content$InlineMarker, this.$p_thumb$InlineMarker, composer, flags);
      return Unit.INSTANCE;
   }
}
