package com.galriria.vpn

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.galriria.vpn.core.AdsManager
import com.galriria.vpn.core.CrashReporter

// The one Application instance. An init failure is kept in initError, so the activity shows the error screen
// and ads stay off instead of the app crashing.
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        CrashReporter.install(this)
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                getSystemService(NotificationManager::class.java)!!.createNotificationChannels(
                    listOf(
                        NotificationChannel("galriria_vpn", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW),
                        NotificationChannel("galriria_reminder", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT),
                    )
                )
            }
            AdsManager.install(this)
        } catch (e: Throwable) {
            initError = e
        }
    }

    companion object {
        lateinit var instance: App
            private set

        @Volatile
        var initError: Throwable? = null
    }
}
