package com.galriria.vpn.core;

import B3.b_2;
import B3.i_2;

import R4.a_2;

/**
 * Forwards a consent result to AdsManager together with the captured callback.
 */
public final class ConsentUpdateForwarder implements b_2 {
    public final a_2 callback;

    public ConsentUpdateForwarder(a_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void a(i_2 error) {
        // The error passes through unchanged together with the callback captured at construction,
        // which is never checked for null.
        AdsManager.runOnConsentResult(callback, error);
    }
}
