/*
 * Runs one check after connecting: waits after_connect_s seconds, runs Attestation while the
 * tunnel stays connected, and on success refreshes the subscription unless a reserve route is
 * active. Each step returns early once the connection drops or the network is gone.
 */
package com.galriria.vpn.core

import android.util.Log
import com.galriria.vpn.data.AttestCfg
import com.galriria.vpn.data.Attestation
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

internal class ScheduleAttestBlock(
    private val ac: AttestCfg,
    private val service: GalririaVpnService,
) {
    suspend operator fun invoke() {
                // Wait a moment after connecting before probing through the tunnel.
                delay(ac.after_connect_s * 1000L)
                // A lambda rather than a value, so each call rereads the core and the state; it is
                // also handed to Attestation.run.
                val live = { service.boxService != null && VpnManager.state.value == VpnManager.State.Connected }
                if (!live() || service.currentNetKind() == "none") return
                val ok = try {
                    Attestation.run(ac, live)
                } catch (e: CancellationException) {
                    // Rethrown so that coroutine cancellation still stops this block instead of
                    // counting as a failed attestation.
                    throw e
                } catch (t: Throwable) {
                    false
                }
                if (!ok) return
                // Once attestation passes, pull the list right away.
                if (!live()) return
                if (service.onReserve != null) return // not while on a reserve route
                try {
                    service.refreshSubscription()
                } catch (e: CancellationException) {
                    throw e
                } catch (t: Throwable) {
                    Log.w("GalririaVpnService", "list refresh after attestation failed: ${t.message}")
                }
    }
}
