package com.galriria.vpn.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

// Lifecycle callbacks: track the resumed app activity and retry ad shows/loads on resume
class AdsManagerInstallCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityResumed(activity: Activity) {
        // Activities from other packages are ignored and never become the tracked activity.
        if (!activity.javaClass.name.startsWith("com.galriria.")) return
        // A weak reference lets a tracked activity be garbage collected.
        AdsManager.resumed = WeakReference(activity)
        // Lower a left-over cover after 800ms unless a splash or full-screen ad still holds it
        if (AdsManager._cover.value && AdsManager.splashUntil == 0L) AdsManager.main.launch {
            kotlinx.coroutines.delay(800)
            // Conditions are re-checked because a splash or full-screen ad may have started during
            // the wait.
            if (AdsManager._cover.value && AdsManager.splashUntil == 0L && !AdsManager.showingFullScreen) AdsManager._cover.value = false
        }
        AdsManager.tryShowAppOpen()
        AdsManager.resumeLoads()
    }
    override fun onActivityPaused(activity: Activity) {
        // Forget the tracked activity once it pauses
        if (AdsManager.resumed?.get() === activity) AdsManager.resumed = null
    }
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
