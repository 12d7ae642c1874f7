package com.galriria.vpn.core

import com.galriria.vpn.core.ConfigBuilder.Routes
import com.galriria.vpn.core.GalririaVpnService.NetEvent
import com.galriria.vpn.core.VpnManager.State
import com.galriria.vpn.data.ServerLocation
import io.nekohasekai.libbox.BoxService

internal suspend fun GalririaVpnService.reportOnlineNow(
            tolerance: Int,
            service: BoxService,
            e: NetEvent,
            loc: ServerLocation?,
            routes: Routes?
        ) {
            // Resolve the route the traffic was riding from the carrier tag,
            // but only while the same box service is still running.
            val tag = BoxTraffic.carrier(1500L, tolerance)
            // Uses identity, not equality, so a route is resolved only for this exact service
            // instance.
            val route = if (boxService === service && tag != null) routes?.byTag?.get(tag) else null
            // The event is enqueued even when no route was resolved.
            GalririaVpnService.enqueue(e.carried(route))
            if (loc != null) noteNormalOnline(loc, route)
            // Flush right away only while the same service is still connected.
            if (boxService === service && VpnManager.state.value == State.Connected) flushReports()
        }
