package app.referral

import android.content.ClipboardManager
import android.content.Context
import app.home.AppUi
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
        click("Invite friends · ")
        assertTrue(see(ReferralRepository.status.value.code))
        assertTrue(see("0 of "))

        click("WhatsApp")
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.startsWith("https://wa.me/?text="))
        click("Copy")
        val clip = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(ReferralRepository.inviteLink, clip.primaryClip!!.getItemAt(0).text)

        type("ZZZZ9999")
        click("Apply")
        assertTrue(see("Could not apply this code"))

        type(friendCode())
        click("Apply")
        waitFor { ReferralRepository.status.value.referred }
        // Once referred, the sheet no longer asks for a code.
        waitFor { !shows("Apply") }
        assertFalse(shows("Apply"))
    }
}
