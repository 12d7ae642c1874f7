/*
 * Renders HomeContent alone in a bare ComponentActivity wrapped in AppTheme and drives it through
 * its semantics tree. Each test sets global state on VpnManager and Quota, calls idle so Compose
 * picks the state up, clicks nodes by exact label, then checks which callbacks ran or which state
 * changed. show must run before find or click, because it creates the activity they read.
 * VpnManager state outlives a test, so each test puts it back to Disconnected.
 */
package app.home

import android.os.Looper
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import com.galriria.vpn.R
import com.galriria.vpn.core.Quota
import com.galriria.vpn.core.VpnManager
import com.galriria.vpn.data.ServerConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Compose keeps its main dispatcher across Robolectric tests; the window test runs first (by name).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class HomeContentTest {
    private lateinit var activity: ComponentActivity

    private fun show(content: @Composable () -> Unit) {
        // No animations, so the infinite pulses don't keep the frame clock busy.
        Settings.Global.putFloat(
            RuntimeEnvironment.getApplication().contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE, 0f
        )
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { AppTheme(content) }
        idle()
    }

    private fun idle() {
        // State written outside composition reaches the screen once the snapshot is applied.
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    private fun nodes() = semanticsNodes(activity)

    /**
     * Matches a whole label rather than a prefix, and only on nodes that have a click action. It
     * returns null when no such node shows, which the null checks on the over-quota dialog rely
     * on.
     */
    private fun find(label: String): SemanticsNode? = nodes().firstOrNull { n ->
        labels(n).contains(label) &&
            n.config.getOrNull(SemanticsActions.OnClick) != null
    }

    /**
     * Fails with a NullPointerException when no clickable node carries the label.
     */
    private fun click(label: String) {
        find(label)!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    @Test
    fun powerButtonConnectsWhenDisconnectedAndDisconnectsOtherwise() {
        var connects = 0
        var stops = 0
        VpnManager.setState(VpnManager.State.Disconnected)
        // The first two callbacks count connects and stops; the other five do nothing here.
        show { HomeContent({ connects++ }, { stops++ }, {}, {}, {}, {}, {}) }
        val power = activity.getString(R.string.cd_power)
        click(power)
        assertEquals(1 to 0, connects to stops)
        VpnManager.setState(VpnManager.State.Connected)
        // Without this idle the screen still shows the disconnected state, and the click would
        // count another connect.
        idle()
        click(power)
        assertEquals(1 to 1, connects to stops)
        VpnManager.setState(VpnManager.State.Disconnected)
    }

    // One test for both: Compose's main dispatcher outlives a Robolectric test, so windows opened
    // in a later test of this class never compose.
    @Test
    fun overQuotaDialogStopsWithLaterAndServerSheetPinsAPickOrAutomatic() {
        VpnManager.setState(VpnManager.State.Disconnected)
        // One server with two endpoints gives one location per endpoint. The second appears as
        // "Tokyo 2" with id "jp#1": a zero-based index after the id and a one-based number after
        // the name.
        VpnManager.setServers(listOf(ServerConfig(
            id = "jp", name = "Tokyo", country = "JP", uuid = "u1", publicKey = "k1",
            endpoints = listOf("203.0.113.1", "203.0.113.2")
        )))
        VpnManager.selectAuto()
        show { HomeContent({}, {}, {}, {}, {}, {}, {}) }
        val cfg = Quota.cfg.value
        assertNull(find(cfg.over_later))
        // The over-quota dialog appears only once overPrompt is set, and tapping its later action
        // clears the flag again.
        Quota.overPrompt.value = true
        idle()
        assertNotNull(find(cfg.over_later))
        click(cfg.over_later)
        assertFalse(Quota.overPrompt.value)
        assertNull(find(cfg.over_later))

        click(activity.getString(R.string.auto_server))
        assertNotNull(find(activity.getString(R.string.auto_best_server_auto)))
        click("Tokyo 2")
        assertEquals("jp#1", VpnManager.selected.value?.id)
        assertFalse(VpnManager.auto.value)
        click("Tokyo 2")
        click(activity.getString(R.string.auto_best_server_auto))
        assertTrue(VpnManager.auto.value)
    }
}
