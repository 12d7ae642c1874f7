/*
 * Against LocalServer with a Play Store install, loads the three store offers. A purchase must
 * change nothing while the billing stub reports unpaid. A lifetime purchase made with the stub's
 * paid switch on must grant lifetime premium.
 */
package com.galriria.vpn.data

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.galriria.vpn.App
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayBillingTest : LocalServer() {

    @Test
    fun storeOffersAnswerUnpaidUnlessTestsSwitchToPaid() {
        playInstall()
        // Bootstrapping the referral status first gives the purchases a device to attach to.
        onMain { ReferralRepository.bootstrap() }
        PlayBilling.start(App.instance)
        // An empty block still idles the main looper until its queued callbacks have run, which
        // lets the offers arrive.
        onMain { }
        assertEquals(listOf("premium_1m", "premium_1y", "premium_life"), PlayBilling.offers.value.map { it.productId })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PlayBilling.buy(activity, PlayBilling.offers.value[0])
        onMain { }
        // An unpaid purchase leaves no result, no busy flag and no premium.
        assertNull(PlayBilling.result.value)
        assertFalse(PlayBilling.busy.value || ReferralRepository.status.value.premiumNow())

        // paidForTests is a shared switch, so it is reset in finally even if the wait times out.
        BillingClient.paidForTests = true
        try {
            PlayBilling.buy(activity, PlayBilling.offers.value[2])
            // Waits up to 10 s for the first non-null result.
            onMain { withTimeout(10_000) { PlayBilling.result.first { it != null } } }
        } finally {
            BillingClient.paidForTests = false
        }
        assertTrue(PlayBilling.result.value!!.lifetime)
        assertTrue(ReferralRepository.status.value.premiumLifetime)
    }
}
