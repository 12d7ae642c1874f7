/*
 * Returns milliseconds since boot, sleep included, boxed as a Long; the clock is monotonic, so
 * wall-clock changes never move it.
 */
package com.galriria.vpn.data;

import android.os.SystemClock;
import kotlin.jvm.functions.Function0;

/**
 * Function0 that returns {@code SystemClock.elapsedRealtime()}.
 */
public final class ApiHostsSupplier implements Function0 {
    @Override
    public final Object invoke()
    {
        return SystemClock.elapsedRealtime();
    }
}
