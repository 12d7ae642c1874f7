/*
 * Builds one of four ReferralRepository requests as a Kotlin Function1: the captured value goes
 * first and the invoke argument, cast to String, second. Kind 3 and every other value run
 * postQuotaSync.
 */
package com.galriria.vpn.data;

import kotlin.jvm.functions.Function1;

/**
 * Function1 bound to a captured string; {@code kind} selects the ReferralRepository request to build.
 */
public final class ReferralStringMapper implements Function1 {
    public final int kind;
    public final String value;

    public ReferralStringMapper(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke(Object obj)
    {
        Object result = null;
        // An argument that is not a String fails the cast with ClassCastException before any
        // request is built.
        switch (kind) {
            case 0: result = ReferralRepository$activateVip$2.postVip(value, (String) obj); break;
            case 1: result = ReferralRepository$adEvent$2.postAdEvent(value, (String) obj); break;
            case 2: result = ReferralRepository$playPurchase$2.postPlayPurchase(value, (String) obj); break;
            default: result = ReferralRepository$quotaSync$2.postQuotaSync(value, (String) obj); break;
        }
        return result;
    }
}
