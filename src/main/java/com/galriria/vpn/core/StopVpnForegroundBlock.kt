/*
 * Removes the service's foreground notification, then asks the service to stop itself.
 */
package com.galriria.vpn.core

import android.app.Service.STOP_FOREGROUND_REMOVE

internal class StopVpnForegroundBlock(
    private val service: GalririaVpnService,
) {
    operator fun invoke() {
        service.stopForeground(STOP_FOREGROUND_REMOVE)
                service.stopSelf()
    }
    }
