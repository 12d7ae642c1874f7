package com.galriria.vpn.core;

import B3.b_2;

import com.google.android.ump.FormError;

import kotlin.jvm.functions.Function0;

/**
 * Forwards a consent result to AdsManager together with the captured callback.
 */
public final class ConsentUpdateForwarder implements b_2 {
    public final Function0 callback;

    public ConsentUpdateForwarder(Function0 callback) {
        this.callback = callback;
    }

    @Override
    public final void a(FormError error) {
        // The error passes through unchanged together with the callback captured at construction,
        // which is never checked for null.
        AdsManager.runOnConsentResult(callback, error);
    }
}
