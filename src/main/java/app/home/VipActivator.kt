/*
 * Activates a VIP code and stores the result, which may be null, in shared state.
 */
package app.home

import androidx.compose.runtime.MutableState
import com.galriria.vpn.data.ReferralRepository
import com.galriria.vpn.data.VipResult

suspend fun VipActivator(code: String, vipState: MutableState<VipResult?>, loadingState: MutableState<Boolean>) {
    vipState.value = ReferralRepository.activateVip(code)
    // The loading flag is cleared only after activateVip returns.
    loadingState.value = false
}
