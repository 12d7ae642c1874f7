/*
 * Opens the referral sheet from its chip and checks the invite code, the zero-joined progress, the
 * WhatsApp share and copying the invite link. It also checks that only a friend's code is
 * accepted.
 */
package app.referral

import android.content.ClipboardManager
import android.content.Context
import app.home.AppUi
import com.galriria.vpn.R
import com.galriria.vpn.data.ReferralRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReferralDialogTest : AppUi() {
    @Test
    fun sheetSharesCopiesAndAcceptsAFriendsCodeOnly() {
        launch()
        // The chip's label continues after this separator, so only this prefix is matched.
        click(activity.getString(R.string.referral_chip) + " · ")
        assertTrue(see(ReferralRepository.status.value.code))
        // The target shown is the next tier, or the last tier when none remains.
        assertTrue(see(activity.getString(R.string.referral_joined, 0, ReferralRepository.status.value.let { it.nextTarget ?: it.tiers.last() })))

        click("WhatsApp")
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.startsWith("https://wa.me/?text="))
        click(activity.getString(R.string.referral_copy))
        val clip = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(ReferralRepository.inviteLink, clip.primaryClip!!.getItemAt(0).text)

        val apply = activity.getString(R.string.referral_apply)
        type("ZZZZ9999")
        click(apply)
        assertTrue(see(activity.getString(R.string.referral_apply_failed)))

        type(friendCode())
        click(apply)
        waitFor { ReferralRepository.status.value.referred }
        // Once referred, the sheet no longer asks for a code.
        waitFor { !shows(apply) }
        // waitFor gives up silently after ten seconds, so the result is asserted here.
        assertFalse(shows(apply))
    }
}
