package com.galriria.vpn.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Handles reminder notification actions: [ACTION_LATER] snoozes the reminder via
 *  ReminderScheduler.snooze(); any other action cancels the notification. */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ACTION_LATER) ReminderScheduler.snooze(context)
        else ReminderScheduler.cancelNotification(context)
    }

    /**
     * Matched by exact string; an intent with no action takes the cancel path.
     */
    companion object { const val ACTION_LATER = "com.galriria.vpn.REMINDER_LATER" }
}
