package com.galriria.vpn.data;

import R4.a_2;
import android.os.SystemClock;

/**
 * Function0 that returns {@code SystemClock.elapsedRealtime()}.
 */
public final class ApiHostsSupplier implements a_2 {
    @Override
    public final Object invoke()
    {
        // Returns a fresh reading on each invoke. Nothing is cached here.
        return SystemClock.elapsedRealtime();
    }
}
