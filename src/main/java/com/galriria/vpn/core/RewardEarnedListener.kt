/*
 * Sets a shared boolean reference when the user earns the reward, so holders of the same reference
 * can tell an earned close from an early one.
 */
package com.galriria.vpn.core

import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import kotlin.jvm.internal.Ref

/**
 * Marks the reward as earned and logs the event.
 */
internal class RewardEarnedListener(
    private val earned: Ref.BooleanRef,
    private val manager: AdsManager,
) : OnUserEarnedRewardListener {
    override fun onUserEarnedReward(reward: RewardItem) {
        earned.element = true
        manager.event("earned", "rewarded")
    }
}
