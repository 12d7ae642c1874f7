package com.galriria.vpn.ui

import app.home.AppUi
import app.home.labels
import com.galriria.vpn.App
import com.galriria.vpn.R
import com.galriria.vpn.core.AdsManager
import com.galriria.vpn.core.CrashReporter
import java.io.File
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp") // a phone's screen
class MainActivityTest : AppUi() {
    private fun texts() = nodes().flatMap(::labels)

    /** The start: the home screen shows. With -Dscreen=FILE it is also saved as a PNG and its texts printed. */
    @Test
    fun startShowsHomeScreen() {
        // Installed from a downloaded apk, not by the Play Store.
        shadowOf(App.instance.packageManager).setInstallSourceInfo(App.instance.packageName, null, "com.google.android.packageinstaller")
        launch()
        waitFor { !AdsManager.cover.value } // the splash cover lifts once the app-open ad is done
        System.getProperty("screen")?.let { save(File(it)); println(texts().joinToString("\n")) }
        // A sideload is pinned to zh-CN.
        assertTrue(texts().toString(), see("未连接"))
    }

    @Test
    fun initFailureShowsErrorScreen() {
        App.initError = IllegalStateException("core setup failed")
        try {
            launch()
            assertTrue(see(activity.getString(R.string.error_title)))
            assertTrue(texts().any { "core setup failed" in it })
        } finally {
            App.initError = null
        }
    }

    @Test
    fun crashLogShowsBannerAndRetryClearsIt() {
        File(App.instance.filesDir, "last_crash.txt").writeText("thread: main\njava.lang.RuntimeException: boom")
        launch()
        assertTrue(texts().any { "boom" in it })
        click(activity.getString(R.string.retry))
        assertNull(CrashReporter.read(activity))
        assertTrue(see(activity.getString(R.string.state_off)))
    }
}
