/*
 * Runs the premium sheet against a local server rebuilt from the stub files, now holding one known
 * VIP key and a shop link. It checks key validation, one-time activation, the ad-free effect and
 * the shop URL the app opens.
 */
package app.home

import com.galriria.vpn.R
import com.galriria.vpn.core.AdsManager
import com.galriria.vpn.core.LocaleManager
import com.galriria.vpn.data.ReferralRepository
import java.nio.file.Files
import java.nio.file.Path
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiServer

@RunWith(RobolectricTestRunner::class)
class PremiumSheetTest : AppUi() {
    /** The server with a key in the app's format and a web shop for apk installs. */
    @Before
    fun shopServer() {
        srv.stop()
        val dir = Files.createTempDirectory("srv")
        for (f in listOf("servers.json", "config.json", "vip-keys.txt")) Files.copy(Path.of("stubs/server", f), dir.resolve(f))
        // Overwrites the copied key list so that exactly one key, written in upper case, can be
        // redeemed.
        Files.writeString(dir.resolve("vip-keys.txt"), "SKY-TEST-0001-0001\n")
        val cfg = Files.readString(dir.resolve("config.json"))
            .replace("\"buy_url\": \"\"", "\"buy_url\": \"https://shop.example/buy?src=app\", \"buy_in_apk\": true")
        Files.writeString(dir.resolve("config.json"), cfg)
        srv = ApiServer.start(0, dir)
        // Set before launch so the app reads the restarted server's address; port 0 above lets the
        // system pick a free port.
        System.setProperty("galriria.api", srv.subUrl("t"))
    }

    @Test
    fun vipKeyNeedsTwelveLettersOrDigitsActivatesOnceAndTheShopGetsCodeAndLanguage() {
        val app = RuntimeEnvironment.getApplication()
        LocaleManager.rememberApkLocale(app, "pt-BR")
        LocaleManager.save(app, "pt-BR")
        launch()
        assertTrue(AdsManager.allowedNow())
        click(activity.getString(R.string.vip_chip))
        // Eleven letters and digits (3 + 4 + 4), one short of twelve, so the activate button stays
        // disabled.
        type("SKY-TEST-0001")
        assertFalse(enabled(button(activity.getString(R.string.vip_activate))))
        // The lower-case form still matches the stored upper-case key, so matching ignores case.
        type("sky-test-0001-0001")
        click(activity.getString(R.string.vip_activate))
        waitFor { ReferralRepository.status.value.premiumNow() }
        assertTrue(see(activity.getString(R.string.promo_premium_active_until, "")))
        assertFalse("premium is ad-free", AdsManager.allowedNow())
        click(activity.getString(R.string.vip_activate))
        assertTrue(see(activity.getString(R.string.promo_error_generic)))

        click(activity.getString(R.string.promo_referral_button))
        val code = ReferralRepository.status.value.code
        // The shop link keeps its own query, and the invite code and the lower-cased language are
        // appended to it.
        assertEquals(
            "https://shop.example/buy?src=app&code=$code&lang=pt-br",
            shadowOf(activity).nextStartedActivity.dataString,
        )
    }
}
