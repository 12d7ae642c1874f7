package com.galriria.vpn.core;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

/**
 * Routes a consent-info-update failure to AdsManager.
 * {@code kind = 0} passes the owning {@link AdsSupplier} to {@code AdsManager.runOnConsent};
 * any other kind passes the owning AdsManager to {@code AdsManager.logPrivacyResult}.
 */
public final class AdsConsentFailureRouter implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public final int kind;
    public final Object owner;

    public AdsConsentFailureRouter(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onConsentInfoUpdateFailure(FormError error) {
        // The cast is unchecked: a kind of 0 paired with an owner that is not an AdsSupplier
        // throws ClassCastException when a failure arrives, not at construction.
        switch (kind) {
            case 0: AdsManager.runOnConsent((AdsSupplier) owner, error); break;
            default: AdsManager.logPrivacyResult((AdsManager) owner, error); break;
        }
    }
}
