/*
 * Runs one of two static calls when invoked as a Kotlin Function0, picked by kind, with the
 * captured source cast to the type that call takes. Kind 0 treats source as a zzj and every other
 * value treats it as a RewardedAd, so a mismatched pair fails with ClassCastException only when
 * invoke runs.
 */
package com.galriria.vpn.core;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.internal.consent_sdk.zzj;

import kotlin.jvm.functions.Function0;

/**
 * Function0 bound to a captured instance; {@code kind} selects the AdsManager lambda to run.
 */
public final class AdsSupplier implements Function0 {
    public final int kind;
    public final Object source;

    public AdsSupplier(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        Object result = null;
        
        switch (kind) {
            case 0: result = AdsManager.startSdkAfterConsent((zzj) source); break;
            default: result = AdsManager$preloadRewarded$1.responseInfoOf((RewardedAd) source); break;
        }
        
        return result;
    }
}
