/*
 * Suspends while ReferralRepository runs its bootstrap step.
 */
package app.home

import com.galriria.vpn.data.ReferralRepository

internal suspend fun bootstrapReferral() {
    ReferralRepository.bootstrap()
}
