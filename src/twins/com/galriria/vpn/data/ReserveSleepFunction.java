package com.galriria.vpn.data;

import kotlin.jvm.functions.Function1;

/**
 * Function1 capturing one long, which is reused for every RsvSleeper checked.
 */
public final class ReserveSleepFunction implements Function1 {
    public final long param;

    public ReserveSleepFunction(long param) {
        this.param = param;
    }

    @Override
    public final Object invoke(Object param) {
        // Failed after its last success, within a day of this.param.
        RsvSleeper e = (RsvSleeper) param;
        return e.getFailAt() > e.getOkAt() && this.param - e.getFailAt() < 86_400_000L;
    }
}
