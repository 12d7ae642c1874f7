/*
 * Claims a referral code and records in shared state whether the claim counted.
 */
package app.home

import androidx.compose.runtime.MutableState
import com.galriria.vpn.data.ReferralRepository

suspend fun ReferralClaimer(refCode: String, invitedState: MutableState<Boolean?>) {
    val status = ReferralRepository.claim(refCode)
    // The state becomes true only for a non-null status that has no error and is referred. Any
    // other outcome stores false, never null.
    invitedState.value = status != null && status.error == null && status.referred
}
