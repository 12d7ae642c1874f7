/*
 * Recomposition callback that calls VpnScreenKt.TurboOfferCard again with the captured offer, the
 * int line and the two Function0 values, in the order the constructor received them. The thumb
 * value is used only to build the flags.
 */
package app.home;

import androidx.compose.runtime.Composer;

import com.galriria.vpn.core.AdsManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TurboOfferLambda implements Function2 {
   public final Function0 $content$InlineMarker;
   public final AdsManager.TurboOffer $json$InlineMarker;
   public final int $line$InlineMarker;
   public final Function0 $offering$InlineMarker;
   public final int $thumb$InlineMarker;

   /**
    * Field names differ from what they hold: offer is kept in $json$InlineMarker, and thumb, not
    * line, feeds O.d_2.S.
    */
   public TurboOfferLambda(AdsManager.TurboOffer offer, int line, Function0 content, Function0 offering, int thumb) {
      this.$json$InlineMarker = offer;
      this.$line$InlineMarker = line;
      this.$content$InlineMarker = content;
      this.$offering$InlineMarker = offering;
      this.$thumb$InlineMarker = thumb;
   }

   public final Object invoke(Object composerObj, Object changed) {
      Composer composer = (Composer)composerObj;
      ((Number)changed).intValue();
      int flags = O.d_2.S(this.$thumb$InlineMarker | 1);
      // content and offering share type Function0, so swapping them in the constructor compiles
      // but hands TurboOfferCard the wrong callback in each slot.
      VpnScreenKt.TurboOfferCard(this.$json$InlineMarker, this.$line$InlineMarker, this.$content$InlineMarker, this.$offering$InlineMarker, composer, flags);
      return Unit.INSTANCE;
   }
}
