package app.home;

import com.galriria.vpn.core.AdsManager;
import com.galriria.vpn.core.QuotaUi;
import com.galriria.vpn.core.VpnManager;
import com.galriria.vpn.data.BannerCfg;
import com.galriria.vpn.data.ReferralStatus;
import com.galriria.vpn.data.ServerLocation;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Captures every input of VpnStatusPanel so the panel can be drawn again from this object alone.
 */
public final class HomeScreenLambda implements Function2 {
   public final VpnManager.State $vpnState;
   public final ServerLocation $location;
   public final boolean $onShare;
   public final Long $onShareError;
   public final String $updatedAt;
   public final R4.a_2 $onEnhance;
   public final R4.a_2 $onLogin;
   public final R4.a_2 $onAccess;
   public final boolean $onShortcut;
   public final R4.a_2 $onCheckout;
   public final ReferralStatus $referralStatus;
   public final boolean $referralFlag;
   public final R4.a_2 $onConnect;
   public final AdsManager.TurboOffer $turboOffer;
   public final String $status;
   public final R4.a_2 $onLogout;
   public final Integer $scope;
   public final boolean $turboFlag;
   public final boolean $onReferral;
   public final String $announcement;
   public final R4.a_2 $onAutoRun;
   public final QuotaUi $quota;
   public final R4.a_2 $onQuota;
   public final R4.a_2 $onAuth;
   public final PromoUi $promo;
   public final R4.a_2 $onPaywall;
   public final BannerCfg $banner;
   public final R4.a_2 $onAutoAdv;
   public final int $p_changedInvalidations;

   public HomeScreenLambda(VpnManager.State vpnState, ServerLocation location, boolean onShare, Long onShareError, String updatedAt, R4.a_2 onEnhance, R4.a_2 onLogin, R4.a_2 onAccess, boolean onShortcut, R4.a_2 onCheckout, ReferralStatus referralStatus, boolean referralFlag, R4.a_2 onConnect, AdsManager.TurboOffer turboOffer, String status, R4.a_2 onLogout, Integer scope, boolean turboFlag, boolean onReferral, String announcement, R4.a_2 onAutoRun, QuotaUi quota, R4.a_2 onQuota, R4.a_2 onAuth, PromoUi promo, R4.a_2 onPaywall, BannerCfg banner, R4.a_2 onAutoAdv, int changed, int changedInvalidations) {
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
      O.p composer = (O.p)composerObj;
      ((Number)changed).intValue();

      // The first flag word is the fixed 819462145, not derived from invoke's changed argument.
      // The second comes from $p_changedInvalidations given at construction.
      int defaultFlags = O.d_2.S(819462145);
      int changedFlags = O.d_2.S(this.$p_changedInvalidations);
      BannerCfg banner = this.$banner;
      R4.a_2 onAutoAdv = this.$onAutoAdv;
      // All 28 values are passed positionally in constructor order. Several neighbours share a
      // type: $onShare, $onShortcut, $referralFlag, $turboFlag and $onReferral are booleans, and
      // many are R4.a_2. A swapped pair therefore compiles and silently misroutes a flag or
      // callback.
      VpnScreenKt.VpnStatusPanel(this.$vpnState, this.$location, this.$onShare, this.$onShareError, this.$updatedAt, this.$onEnhance, this.$onLogin, this.$onAccess, this.$onShortcut, this.$onCheckout, this.$referralStatus, this.$referralFlag, this.$onConnect, this.$turboOffer, this.$status, this.$onLogout, this.$scope, this.$turboFlag, this.$onReferral, this.$announcement, this.$onAutoRun, this.$quota, this.$onQuota, this.$onAuth, this.$promo, this.$onPaywall, banner, onAutoAdv, composer, defaultFlags, changedFlags);
      return Unit.INSTANCE;
   }
}
