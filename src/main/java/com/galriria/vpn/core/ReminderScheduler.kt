/*
 * Posts a "come back" notification through one unique WorkManager job. recordConnected and snooze
 * both go through schedule, where the REPLACE policy drops any pending request, so only the most
 * recent call's delay counts. When that delay ends, ReminderWorker calls show.
 */
package com.galriria.vpn.core

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.galriria.vpn.R
import java.util.concurrent.TimeUnit

/** The "come back" reminder: armed after each connect, shown after a quiet spell, "Later" snoozes it. */
object ReminderScheduler {
    private const val WORK = "reminder"
    private const val NOTIFICATION_ID = 4201
    /**
     * Three days: 3 × 24 × 3,600,000 = 259,200,000 ms.
     */
    private const val QUIET_MS = 3 * 24 * 3_600_000L
    private const val SNOOZE_MS = 24 * 3_600_000L

    /**
     * Runs after each connect and replaces any pending reminder, so connecting every day keeps
     * pushing the reminder three days ahead.
     */
    fun recordConnected(context: Context) = schedule(context, QUIET_MS)

    fun snooze(context: Context) {
        // Clears the reminder on screen first, so only the re-armed one-day job can bring it back.
        cancelNotification(context)
        schedule(context, SNOOZE_MS)
    }

    fun cancelNotification(context: Context) {
        context.getSystemService(NotificationManager::class.java)!!.cancel(NOTIFICATION_ID)
    }

    private fun schedule(context: Context, delayMs: Long) {
        WorkManager.getInstance(context).enqueueUniqueWork(
            WORK,
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<ReminderWorker>().setInitialDelay(delayMs, TimeUnit.MILLISECONDS).build(),
        )
    }

    /**
     * Tapping the body and the connect action share one PendingIntent with request code 0, while
     * the later action is a broadcast with request code 2. FLAG_UPDATE_CURRENT refreshes the
     * extras of an existing intent instead of keeping stale ones.
     */
    internal fun show(context: Context) {
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            .putExtra("from_reminder", "connect")
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        val connect = PendingIntent.getActivity(context, 0, open, flags)
        val later = Intent(context, ReminderReceiver::class.java).setAction(ReminderReceiver.ACTION_LATER)
        val notification = NotificationCompat.Builder(context, "galriria_reminder")
            .setSmallIcon(R.drawable.logo)
            .setContentTitle(context.getString(R.string.reminder_title))
            .setContentText(context.getString(R.string.reminder_text))
            .setAutoCancel(true)
            .setContentIntent(connect)
            .addAction(0, context.getString(R.string.reminder_connect), connect)
            .addAction(0, context.getString(R.string.reminder_later), PendingIntent.getBroadcast(context, 2, later, flags))
            .build()
        context.getSystemService(NotificationManager::class.java)!!.notify(NOTIFICATION_ID, notification)
    }
}

/**
 * Each scheduled request runs this once: it shows the reminder and reports success, so WorkManager
 * neither retries it nor schedules it again.
 */
class ReminderWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        ReminderScheduler.show(applicationContext)
        return Result.success()
    }
}
