/*
 * Applies one of ten static one-argument calls as a Kotlin Function1 and casts obj to Throwable,
 * String or q5.f_2 depending on kind. Kind 9 and any other value run
 * SubscriptionRepository.configureJson, and an argument of the wrong type fails with
 * ClassCastException.
 */
package com.galriria.vpn.data;

import kotlin.jvm.functions.Function1;

public final class ErrorAndResultMapper implements Function1 {
    public final int kind;

    public ErrorAndResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj)
	{
		switch (this.kind) {
			case 0: return ReferralRepository$adEvent$2.isRetryableError((Throwable) obj);
			case 1: return ApiHosts.continueOnError((Throwable) obj);
			case 2: return Attestation.configureJson((q5.f_2) obj);
			case 3: return Attestation.isHttpFailure((Throwable) obj);
			case 4: return Attestation.isHttpStatus((Throwable) obj);
			case 5: return InviteLink.quoteRegex((String) obj);
			case 6: return ReferralRepository.jsonConfig((q5.f_2) obj);
			case 7: return RemoteConfigKt.configureJson((q5.f_2) obj);
			case 8: return ReserveStore.configureJson((q5.f_2) obj);
			default: return SubscriptionRepository.configureJson((q5.f_2) obj);
		}
	}
}
