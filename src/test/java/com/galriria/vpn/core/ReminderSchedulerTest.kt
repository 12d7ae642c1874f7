/*
 * Follows the reminder flow. A connect enqueues the unique "reminder" work with a three-day delay.
 * Showing the reminder posts a notification with Connect and Later actions, and Later clears it
 * and shortens the next delay to one day. Launching MainActivity with the from_reminder extra
 * reports an event to the server and starts a connection.
 */
package com.galriria.vpn.core

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.home.AppUi
import com.galriria.vpn.App
import com.galriria.vpn.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class ReminderSchedulerTest : AppUi() {
    private val day = 24 * 3_600_000L
    /**
     * `single` fails if the unique work has no entry or more than one.
     */
    private fun reminder() = WorkManager.getInstance(App.instance).getWorkInfosForUniqueWork("reminder").get().single()
    /**
     * Null when no notification is posted, and also when more than one is.
     */
    private fun shown(): Notification? =
        shadowOf(App.instance.getSystemService(NotificationManager::class.java)!!).allNotifications.singleOrNull()

    @Test
    fun aConnectArmsTheReminderWhichShowsAndLaterSnoozesIt() {
        launch()
        activity.onConnected()
        assertEquals(WorkInfo.State.ENQUEUED, reminder().state)
        // That is 3 × 86_400_000 = 259_200_000 ms.
        assertEquals(3 * day, reminder().initialDelayMillis)

        ReminderScheduler.show(App.instance)
        val n = shown()!!
        assertEquals("galriria_reminder", n.channelId)
        assertEquals(listOf("Connect", "Later"), n.actions.map { it.title.toString() })
        // Tapping the body opens the app with the extra "connect", the same extra the second test
        // launches with.
        assertEquals("connect", shadowOf(n.contentIntent).savedIntent.getStringExtra("from_reminder"))

        // Index 1 is Later, as the titles checked above show.
        n.actions[1].actionIntent.send()
        waitFor { shown() == null }
        assertEquals(null, shown())
        // After Later, the work is enqueued again with a one-day delay.
        assertEquals(day, reminder().initialDelayMillis)
    }

    @Test
    fun openingTheReminderReportsItAndConnects() {
        // A null prepare result means no consent dialog is needed, so the connect can go ahead.
        ShadowVpnService.setPrepareResult(null) // VPN consent already given
        launch(Intent(App.instance, MainActivity::class.java).putExtra("from_reminder", "connect"))
        // Waits for both the reported event and the state leaving Disconnected, since either can
        // arrive first.
        waitFor { srv.events().any { it["event"] == "reminder_connect" } && VpnManager.state.value != VpnManager.State.Disconnected }
        assertTrue(srv.events().any { it["event"] == "reminder_connect" })
        assertEquals(VpnManager.State.Connecting, VpnManager.state.value)
    }
}
