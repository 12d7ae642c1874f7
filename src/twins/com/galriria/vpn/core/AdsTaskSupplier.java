/*
 * Runs one of twenty-five static, argument-free calls when invoked as a Kotlin Function0, picked
 * by kind. The instance holds nothing else, so two instances with the same kind behave
 * identically, and whatever the chosen call returns is handed back unchanged.
 */
package com.galriria.vpn.core;

import kotlin.jvm.functions.Function0;

/**
 * Function0 without captured state; {@code kind} selects which lambda of the ads,
 * quota or VPN service code to run.
 */
public final class AdsTaskSupplier implements Function0 {
    /**
     * Fixed at construction; it is the only thing invoke branches on.
     */
    public final int kind;

    public AdsTaskSupplier(int kind)
    {
        this.kind = kind;
    }

    @Override
    public final Object invoke()
    {
        Object result = null;
        // Kinds 0 to 23 each map to one call; 24 and every other value, negatives included, fall
        // to the default branch, so a new call needs its own case placed before default or it will
        // never be reached.
        switch (this.kind) {
            case 0: result = AdsManager$install$3$1.runAppOpenLoadEarly(); break;
            case 1: result = AdsManager$install$3$1.runInterstitialLoadEarly(); break;
            case 2: result = AdsManager$install$3$1.runPreloadRewardedAndAppOpen(); break;
            case 3: result = AdsManager$install$3$1.runAppOpenLoadLate(); break;
            case 4: result = AdsManager$install$3$1.runInterstitialLoadLate(); break;
            case 5: result = AdsManager$install$3$1.runPreloadRewarded(); break;
            case 6: result = AdsManager$interstitialBreak$1.loadInterstitialTask(); break;
            case 7: result = AdsManager$interstitialBreak$1.completeUnit(); break;
            case 8: result = AdsManager$onStart$1.loadAppOpenBlock(); break;
            case 9: result = GalririaVpnService$launchConnect$1.launchConnectAction(); break;
            case 10: result = AdsManager.interTickDone(); break;
            case 11: result = AdsManager.createPrefs(); break;
            case 12: result = AdsManager.detectTv(); break;
            case 13: result = AdsManager.readInstalledAt(); break;
            case 14: result = AdsManager.loadInterstitialAction(); break;
            case 15: result = AdsManager.loadAppOpenAction(); break;
            case 16: result = AdsManager.startSessionAction(); break;
            case 17: result = AdsManager$loadAppOpen$2.retryAppOpenLoad(); break;
            case 18: result = AdsManager$preloadRewarded$1.preloadRewardedBlock(); break;
            case 19: result = AdsManager$showInterstitial$1.loadInterstitialBlock(); break;
            case 20: result = AdsManager$tryShowAppOpen$2.reloadAppOpen(); break;
            case 21: result = Quota.sharedPrefs(); break;
            case 22: result = Quota.deviceAid(); break;
            case 23: result = GalririaVpnService.isLocalCountryFiltered(); break;
            // For example, kind 24 and kind -1 both run isLocalCountryFilteredForProbe.
            default: result = GalririaVpnService.isLocalCountryFilteredForProbe(); break;
        }
        return result;
    }
}
