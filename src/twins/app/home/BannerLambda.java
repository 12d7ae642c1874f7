/*
 * Captures a banner config, a callback and an int at construction, then on each invoke casts the
 * first argument to Composer and redraws BannerCard from those values. The second argument is
 * unboxed, but its value is never used.
 */
package app.home;

import androidx.compose.runtime.Composer;

import com.galriria.vpn.data.BannerCfg;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Redraws BannerCard from the captured banner and offering callback.
 */
public final class BannerLambda implements Function2 {
   public final BannerCfg $banner;
   public final Function0 $offering;
   public final int $thumb$InlineMarker;

   public BannerLambda(BannerCfg banner, Function0 offering, int thumb) {
      this.$banner = banner;
      this.$offering = offering;
      this.$thumb$InlineMarker = thumb;
   }

   public final Object invoke(Object composerObj, Object changed) {
      Composer composer = (Composer)composerObj;
      ((Number)changed).intValue();
      // The flag word is $thumb$InlineMarker OR'd with 1.
      int flags = O.d_2.S(this.$thumb$InlineMarker | 1);
      VpnScreenKt.BannerCard(this.$banner, this.$offering, composer, flags);
      // Unit.INSTANCE is returned because the Kotlin Function2 contract requires an Object result.
      return Unit.INSTANCE;
   }
}
