/*
 * Connects a rewarded ad's full-screen lifecycle to a suspended caller. A dismiss resumes the
 * continuation with Earned or NotEarned, depending on the shared earned flag, and a show failure
 * resumes it with Unavailable. Each path clears AdsManager.showingFullScreen and then restarts ad
 * loading, either at once or after a quiet period.
 */
package com.galriria.vpn.core

import android.os.SystemClock
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.galriria.vpn.core.AdsManager.RewardResult
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch

/** FSC that records a user-earned reward, then resumes once on dismiss/failure. */
internal class RewardedFullScreenCallback(
    private val ad: RewardedAd,
    private val earned: Ref.BooleanRef,
    private val cont: CancellableContinuation<AdsManager.RewardResult>
) : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() {
        AdsManager.showingFullScreen = true
        AdsManager.fullScreenAt = SystemClock.elapsedRealtime()
        AdsManager.event("shown", "rewarded", adapter = AdsManager.adapterName { ad.responseInfo })
    }
    override fun onAdDismissedFullScreenContent() {
        AdsManager.showingFullScreen = false
        AdsManager.event(if (earned.element) "closed_earned" else "closed_early", "rewarded")
        // The isActive check stops a second resume, since resuming an already-resumed continuation
        // throws IllegalStateException.
        if (cont.isActive) {
            cont.resume(
                if (earned.element) RewardResult.Earned
                else RewardResult.NotEarned,
            )
        }
        if (earned.element && AdsManager.cfg.rewarded.auto_connect) {
            // Earned with auto-connect: stay quiet past the grant window and
            // resume loads afterwards from the follow-up.
            AdsManager.quiet(AdsManager.cfg.rewarded.grant_wait_ms + 5000L)
            // The follow-up waits grant_wait_ms plus 5500 ms, which is 500 ms past this quiet
            // window, and then polls quietUntil before it resumes loads.
            AdsManager.main.launch { AdsManager.rewardedDismissFollowUp() }
        } else {
            AdsManager.quietUntil = 0L
            AdsManager.resumeLoads()
        }
    }
    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        AdsManager.showingFullScreen = false
        AdsManager.event("show_fail", "rewarded", info = error.code.toString(),
            error = error, adapter = AdsManager.adapterName { ad.responseInfo })
        if (cont.isActive) cont.resume(RewardResult.Unavailable)
        // Clearing quietUntil before resumeLoads drops any pending quiet period, so loading
        // restarts at once.
        AdsManager.quietUntil = 0L
        AdsManager.resumeLoads()
    }
}
