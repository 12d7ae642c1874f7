/*
 * Runs one of three AdsManager lambdas against the captured AppOpenAd when invoked as a Kotlin
 * Function0, picked by kind. Kinds 0 and 1 select fixed calls, 2 or any other value runs
 * failedResponseInfo, and the chosen call's return value is passed back unchanged.
 */
package com.galriria.vpn.core;

import com.google.android.gms.ads.appopen.AppOpenAd;

import kotlin.jvm.functions.Function0;

/**
 * Function0 bound to an App Open ad; {@code kind} selects the AdsManager lambda to run.
 */
public final class AppOpenAdSupplier implements Function0 {
    public final int kind;
    public final AppOpenAd appOpenAd;

    public AppOpenAdSupplier(AppOpenAd appOpenAd, int kind) {
        this.kind = kind;
        this.appOpenAd = appOpenAd;
    }

    @Override
        public final Object invoke() {
        Object result = null;
        
        switch (kind) {
            case 0: result = AdsManager$loadAppOpen$2.responseInfoOf(appOpenAd); break;
            case 1: result = AdsManager$tryShowAppOpen$2.showAppOpenAd(appOpenAd); break;
            default: result = AdsManager$tryShowAppOpen$2.failedResponseInfo(appOpenAd); break;
        }
        
        return result;
    }
}
