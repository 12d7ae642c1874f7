/*
 * Runs one of three AdsManager lambdas against the captured InterstitialAd when invoked as a
 * Kotlin Function0, picked by kind. Kinds 0 and 1 select fixed calls, 2 or any other value runs
 * shownResponseInfo, and the chosen call's result is returned unchanged.
 */
package com.galriria.vpn.core;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import kotlin.jvm.functions.Function0;

/**
 * Function0 bound to an interstitial ad; {@code kind} selects the AdsManager lambda to run.
 */
public final class InterstitialAdSupplier implements Function0 {
        public final int kind;
    public final InterstitialAd interstitialAd;

    public InterstitialAdSupplier(InterstitialAd interstitialAd, int kind) {
        this.kind = kind;
        this.interstitialAd = interstitialAd;
    }

    @Override
    public final Object invoke() {
        Object result = null;
        
        switch (kind) {
            case 0: result = AdsManager$loadInterstitial$1.responseInfoOf(interstitialAd); break;
            case 1: result = AdsManager$showInterstitial$1.failedResponseInfo(interstitialAd); break;
            default: result = AdsManager$showInterstitial$1.shownResponseInfo(interstitialAd); break;
        }

        return result;
    }
}
