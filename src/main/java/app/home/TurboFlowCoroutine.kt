/*
 * Builds the rewarded-ad turbo flow as a suspend block for a coroutine. It shows a rewarded ad;
 * once the reward is earned it waits for turbo and reloads the server list. When remote config
 * enables auto_connect, it selects the turbo location and connects, or restarts an active tunnel
 * on that location.
 */
package app.home

import android.widget.Toast
import com.galriria.vpn.R
import com.galriria.vpn.core.AdsManager
import com.galriria.vpn.core.VpnManager
import com.galriria.vpn.data.RemoteConfigStore
import com.galriria.vpn.data.SubscriptionRepository
import com.galriria.vpn.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

internal fun turboFlowCoroutine(activity: MainActivity): suspend CoroutineScope.() -> Unit = {
    try {
        when (AdsManager.showRewarded(activity)) {
            AdsManager.RewardResult.Earned -> {
                Toast.makeText(activity, R.string.turbo_unlocked, Toast.LENGTH_SHORT).show()
                // The unlocked toast has already been shown at this point, so a false result here
                // is followed by the failure toast.
                if (AdsManager.awaitTurbo()) {
                    // A failed reload is ignored because only onSuccess is handled; the old server
                    // list stays and the flow carries on.
                    SubscriptionRepository.load().onSuccess { VpnManager.setServers(it.servers, it.region) }
                    // With auto_connect off, the flow ends after the reload and the current
                    // selection stays as it is.
                    if (RemoteConfigStore.current.ads.rewarded.auto_connect) {
                        val location = VpnManager.turboLocation()
                        if (location != null) {
                            VpnManager.select(location, true)
                            // Only Disconnected and Connected are acted on; in any other state the
                            // new selection waits for the next connect.
                            when (VpnManager.state.value) {
                                VpnManager.State.Disconnected -> activity.connect()
                                VpnManager.State.Connected -> {
                                    // Restart the tunnel on the turbo server once the old one is down.
                                    AdsManager.quiet(30_000L)
                                    VpnManager.stop(activity)
                                    // The wait is capped at 10 s and its result is discarded; the
                                    // check below decides. If the tunnel is still not down by
                                    // then, no reconnect happens.
                                    withTimeoutOrNull(10_000L, stateWaitCoroutine())
                                    if (VpnManager.state.value == VpnManager.State.Disconnected) {
                                        activity.connect()
                                    }
                                }
                                else -> Unit
                            }
                        } else {
                            Toast.makeText(activity, R.string.turbo_failed, Toast.LENGTH_LONG).show()
                        }
                    }
                } else {
                    Toast.makeText(activity, R.string.turbo_failed, Toast.LENGTH_LONG).show()
                }
            }
            AdsManager.RewardResult.NotEarned -> Unit
            AdsManager.RewardResult.Unavailable -> Toast.makeText(activity, R.string.turbo_unavailable, Toast.LENGTH_SHORT).show()
        }
    } finally {
        // This runs on every exit, including exceptions and cancellation, so turboFlowRunning is
        // never left true.
        activity.turboFlowRunning = false
    }
}
