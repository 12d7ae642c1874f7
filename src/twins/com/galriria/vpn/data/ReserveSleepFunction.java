package com.galriria.vpn.data;

import R4.c_2;

/**
 * Function1 capturing one long, which is reused for every RsvSleeper checked.
 */
public final class ReserveSleepFunction implements c_2 {
    public final long param;

    public ReserveSleepFunction(long param) {
        this.param = param;
    }

    @Override
    public final Object invoke(Object param) {
        return ReserveStore.isRecentlyFailed(this.param, (RsvSleeper) param);
    }
}
