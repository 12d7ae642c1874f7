/*
 * Starts one async tcpOk check per IP and port pair, all with cfg.tcp_ms, and returns their
 * results in chunk order.
 */
package com.galriria.vpn.core

import com.galriria.vpn.data.ReserveCfg
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.reserveStageOks(
        chunk: List<Pair<String, Int>>,
        service: GalririaVpnService,
        cfg: ReserveCfg
    ): List<Boolean> = chunk.map { (ip, port) ->
        async { service.tcpOk(ip, port, cfg.tcp_ms) }
    }.awaitAll()
