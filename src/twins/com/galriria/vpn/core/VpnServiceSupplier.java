package com.galriria.vpn.core;

import kotlin.jvm.functions.Function0;

/**
 * Function0 bound to the VPN service; {@code kind} selects the service lambda to run.
 */
public final class VpnServiceSupplier implements Function0 {
    public final int kind;
    public final GalririaVpnService service;;

    public VpnServiceSupplier(GalririaVpnService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final Object invoke() {
        Object result = null;
        
        // Any kind other than 0 builds the localized context. The captured service is never
        // checked for null here.
        switch (kind) {
            case 0: result = GalririaVpnService$scheduleAttest$1.isServiceConnected(service); break;
            default: result = GalririaVpnService.localizedContext(service); break;
        }
        return result;
    }
}
