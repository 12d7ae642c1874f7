package com.galriria.vpn.core

import android.util.Log
import com.galriria.vpn.R
import com.galriria.vpn.data.ReserveStore
import com.galriria.vpn.data.ServerLocation
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/**
 * Keeps the list fresh while connected: every [everyMs], and the first pass
 * sooner when [earlyMs] is set. On a reserve route, checks instead whether a
 * fresh front answers and, if so, moves back to it.
 */
internal class StartPeriodicRefreshBlock(
    private val earlyMs: Long,
    private val service: GalririaVpnService,
    private val everyMs: Long,
    private val reserve: GalririaVpnService.ReserveHit?,
    private val active: ServerLocation,
) {
    suspend operator fun invoke() {
                var early = earlyMs > 0
                while (service.boxService != null && VpnManager.state.value == VpnManager.State.Connected) {
                    // The first wait is capped at everyMs. With earlyMs 5000 and everyMs 60000,
                    // the first pass runs after 5 s, then every 60 s.
                    delay(if (early) minOf(earlyMs, everyMs) else everyMs)
                    // State may have changed while sleeping.
                    if (service.boxService == null || VpnManager.state.value != VpnManager.State.Connected) break
                    if (early && service.currentNetKind() == "none") {
                        early = false // offline: try again on the normal cadence
                        continue
                    }
                    if (early) {
                        Log.i("GalririaVpnService", "list refresh right after connect")
                    }
                    if (reserve == null) {
                        try {
                            service.refreshSubscription()
                        } catch (e: CancellationException) {
                            throw e
                        } catch (t: Throwable) {
                            Log.w("GalririaVpnService", "periodic refresh failed: ${t.message}")
                        }
                        // The early pass happens once; later passes use everyMs.
                        early = false
                        continue
                    }
                    if (service.onReserve !== reserve) break // reserve route changed meanwhile
                    // Reserve path: fetch the plain list through the reserve tunnel; if it
                    // reports live, pick a front and, when it answers a TCP connect, move
                    // back to that location.
                    val rsvCfg = ReserveStore.cfg()
                    // Any fetch error is treated like a not-live result.
                    val pass = try {
                        service.refreshSubscriptionEx(rsvCfg.plain_fetch_ms, reserve.extra)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (t: Throwable) {
                        null
                    }
                    // Re-check after the fetch suspended; a changed reserve route ends this loop.
                    if (service.boxService == null || VpnManager.state.value != VpnManager.State.Connected
                        || service.onReserve !== reserve
                    ) break
                    if (pass == null || !pass.live) {
                        early = false // fetch failed or not live: keep the normal cadence
                        continue
                    }
                    val front = service.bridgePick(active.id, emptySet())
                    val frontIp = front?.let { service.frontOf(it) }
                    if (front == null || frontIp == null) {
                        early = false
                        continue
                    }
                    // With no CDN port configured, 443 is probed.
                    val port = front.config.cdn?.port ?: 443
                    if (service.tcpOk(frontIp, port, rsvCfg.tcp_ms)) {
                        // Re-check: the state may have changed while connecting.
                        if (service.boxService == null || VpnManager.state.value != VpnManager.State.Connected
                            || service.onReserve !== reserve
                        ) break
                        Log.i("GalririaVpnService", "reserve route: a fresh front answers; moving back to ${front.name}")
                        // Recovery and live-watch jobs are cancelled and the old core closed
                        // before the new connect starts.
                        VpnManager.setState(VpnManager.State.Connecting)
                        service.updateNotification(service.strings.getString(R.string.notif_connecting) + " · " + front.name)
                        service.recoveryJob?.cancel()
                        service.liveWatchJob?.cancel()
                        service.closeCore(service.boxService)
                        VpnManager.selectTransient(front)
                        service.launchConnect(front, reserve)
                        // The new connection owns the session from here, so this loop ends.
                        break
                    }
                    // The front did not answer; keep the normal cadence and stay on reserve.
                    early = false
                }
    }
}
