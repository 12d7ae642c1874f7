/*
 * Reports network events one at a time through ReferralRepository.netReport, attaching NetDetail
 * only when detail is true. On the first result other than true it requeues the unsent events and
 * stops, so earlier ones are not resent.
 */
package com.galriria.vpn.core

import com.galriria.vpn.core.GalririaVpnService.NetEvent
import com.galriria.vpn.data.NetDetail
import com.galriria.vpn.data.ReferralRepository

internal suspend fun flushReportBatch(batch: List<NetEvent>, detail: Boolean) {
            for ((idx, e) in batch.withIndex()) {
                // Missing values fall back to the location's endpoint, to relay or direct by
                // config, and to VpnManager.region.
                val r = ReferralRepository.netReport(
                    server = e.loc.config.id,
                    endpoint = e.ep ?: e.loc.endpoint,
                    port = e.loc.config.port,
                    ok = e.ok,
                    ms = e.ms,
                    via = e.via ?: (if (e.loc.config.relayed) "relay" else "direct"),
                    cc = e.cc.ifBlank { VpnManager.region },
                    auto = e.auto,
                    net = e.net,
                    detail = if (detail) NetDetail(
                        fe = e.fe,
                        ft = e.ft,
                        tc = e.tc,
                        tp = e.tp,
                        pa = e.pa,
                        ph = e.ph
                    ) else null
                )
                // Stop at the first report that did not go through and put the rest back.
                when (r) {
                    true -> {}
                    // With five events failing at index 2, events 3 and 4 are requeued, then event
                    // 2 with tries raised.
                    false -> { GalririaVpnService.requeue(batch.drop(idx + 1) + e.copy(tries = e.tries + 1)); return }
                    null -> { GalririaVpnService.requeue(batch.drop(idx + 1) + e); return }
                }
            }
        }
