package app.home

import com.galriria.vpn.core.VpnManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * Builds a suspend block that waits for VpnManager.state to emit Disconnected and then returns
 * that state.
 */
internal fun stateWaitCoroutine(): suspend CoroutineScope.() -> VpnManager.State = {
    VpnManager.state.first { it == VpnManager.State.Disconnected }
}
