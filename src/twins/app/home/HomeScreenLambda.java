/*
 * Holds 28 panel inputs plus one int, and on invoke replays them into VpnStatusPanel using the
 * composer it receives. The constructor takes two ints, changed and changedInvalidations, but
 * keeps only the second. invoke unboxes its own changed argument and then discards it, so each
 * redraw depends only on the values given at construction. No field is reassigned after the
 * constructor, so repeated invokes draw from identical inputs.
 */
package app.home;

import androidx.compose.runtime.Composer;

import com.galriria.vpn.core.AdsManager;
import com.galriria.vpn.core.QuotaUi;
import com.galriria.vpn.core.VpnManager;
import com.galriria.vpn.data.BannerCfg;
import com.galriria.vpn.data.ReferralStatus;
import com.galriria.vpn.data.ServerLocation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Captures every input of VpnStatusPanel so the panel can be drawn again from this object alone.
 */
public final class HomeScreenLambda implements Function2 {
   /**
    * The fields are declared in the same order that VpnStatusPanel receives them below, starting
    * with $vpnState and $location.
    */
   public final VpnManager.State $vpnState;
   public final ServerLocation $location;
   public final boolean $onShare;
   /**
    * $onShareError (a Long) and, further down, $scope (an Integer) are boxed types that may hold
    * null, and this class forwards them without any check.
    */
   public final Long $onShareError;
   public final String $updatedAt;
   public final Function0 $onEnhance;
   public final Function0 $onLogin;
   public final Function0 $onAccess;
   public final boolean $onShortcut;
   public final Function0 $onCheckout;
   public final ReferralStatus $referralStatus;
   public final boolean $referralFlag;
   public final Function0 $onConnect;
   public final AdsManager.TurboOffer $turboOffer;
   public final String $status;
   public final Function0 $onLogout;
   public final Integer $scope;
   public final boolean $turboFlag;
   public final boolean $onReferral;
   public final String $announcement;
   public final Function0 $onAutoRun;
   public final QuotaUi $quota;
   public final Function0 $onQuota;
   public final Function0 $onAuth;
   public final PromoUi $promo;
   public final Function0 $onPaywall;
   public final BannerCfg $banner;
   public final Function0 $onAutoAdv;
   /**
    * Only changedInvalidations is stored, and invoke later turns it into the second flag word.
    */
   public final int $p_changedInvalidations;

   /**
    * The changed parameter is not stored, so passing a different value has no effect on any later
    * invoke.
    */
   public HomeScreenLambda(VpnManager.State vpnState, ServerLocation location, boolean onShare, Long onShareError, String updatedAt, Function0 onEnhance, Function0 onLogin, Function0 onAccess, boolean onShortcut, Function0 onCheckout, ReferralStatus referralStatus, boolean referralFlag, Function0 onConnect, AdsManager.TurboOffer turboOffer, String status, Function0 onLogout, Integer scope, boolean turboFlag, boolean onReferral, String announcement, Function0 onAutoRun, QuotaUi quota, Function0 onQuota, Function0 onAuth, PromoUi promo, Function0 onPaywall, BannerCfg banner, Function0 onAutoAdv, int changed, int changedInvalidations) {
      this.$vpnState = vpnState;
      this.$location = location;
      this.$onShare = onShare;
      this.$onShareError = onShareError;
      this.$updatedAt = updatedAt;
      this.$onEnhance = onEnhance;
      this.$onLogin = onLogin;
      this.$onAccess = onAccess;
      this.$onShortcut = onShortcut;
      this.$onCheckout = onCheckout;
      this.$referralStatus = referralStatus;
      this.$referralFlag = referralFlag;
      this.$onConnect = onConnect;
      this.$turboOffer = turboOffer;
      this.$status = status;
      this.$onLogout = onLogout;
      this.$scope = scope;
      this.$turboFlag = turboFlag;
      this.$onReferral = onReferral;
      this.$announcement = announcement;
      this.$onAutoRun = onAutoRun;
      this.$quota = quota;
      this.$onQuota = onQuota;
      this.$onAuth = onAuth;
      this.$promo = promo;
      this.$onPaywall = onPaywall;
      this.$banner = banner;
      this.$onAutoAdv = onAutoAdv;
      this.$p_changedInvalidations = changedInvalidations;
   }

   public final Object invoke(Object composerObj, Object changed) {
      // This cast throws ClassCastException if invoke receives anything other than a Composer.
      Composer composer = (Composer)composerObj;
      ((Number)changed).intValue();

      // The first flag word is the fixed 819462145, not derived from invoke's changed argument.
      // The second comes from $p_changedInvalidations given at construction.
      int defaultFlags = O.d_2.S(819462145);
      // Unlike BannerLambda and ToggleLambda, this word is not OR'd with 1. For example, a stored
      // 0 reaches O.d_2.S as 0, not 1.
      int changedFlags = O.d_2.S(this.$p_changedInvalidations);
      // All 28 values are passed positionally in constructor order. Several neighbours share a
      // type: $onShare, $onShortcut, $referralFlag, $turboFlag and $onReferral are booleans, and
      // many are Function0. A swapped pair therefore compiles and silently misroutes a flag or
      // callback.
      VpnScreenKt.VpnStatusPanel(this.$vpnState, this.$location, this.$onShare, this.$onShareError, this.$updatedAt, this.$onEnhance, this.$onLogin, this.$onAccess, this.$onShortcut, this.$onCheckout, this.$referralStatus, this.$referralFlag, this.$onConnect, this.$turboOffer, this.$status, this.$onLogout, this.$scope, this.$turboFlag, this.$onReferral, this.$announcement, this.$onAutoRun, this.$quota, this.$onQuota, this.$onAuth, this.$promo, this.$onPaywall, this.$banner, this.$onAutoAdv, composer, defaultFlags, changedFlags);
      // Unit.INSTANCE satisfies Function2's Object return type, and callers get no value from the
      // redraw.
      return Unit.INSTANCE;
   }
}
