/*
 * Maps one argument to a result as a Kotlin Function1 that holds only kind. Invoke casts param to
 * the type the chosen branch takes, so a wrong pairing fails with ClassCastException. Kinds 1 and
 * 5 both take a ConfigBuilder.ReserveEdge but call different methods, and 5 or any other value
 * reaches the default.
 */
package com.galriria.vpn.core;

import android.net.Network;

import com.galriria.vpn.data.ServerLocation;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * Function1 without captured state; {@code kind} selects which mapping lambda to run.
 */
public final class ResultMapper implements Function1 {
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object param) {
        Object result = null;
        
        switch (kind) {
            case 0: result = AutoLocation$pick$2.formatRttEntry((Map.Entry) param); break;
            case 1: result = GalririaVpnService.ReserveHit.reserveEdgeIp((ConfigBuilder.ReserveEdge) param); break;
            case 2: result = DefaultNetworkMonitor.describeNetwork((Network) param); break;
            case 3: result = Quota.configureJson((q5.f_2) param); break;
            case 4: result = GalririaVpnService.locationConfigId((ServerLocation) param); break;
            default: result = GalririaVpnService.reserveEdgeIp((ConfigBuilder.ReserveEdge) param); break;
        }
        return result;
    }
}
