package com.galriria.vpn.ui

import app.home.AppUi
import app.home.labels
import com.galriria.vpn.App
import com.galriria.vpn.core.AdsManager
import com.galriria.vpn.core.CrashReporter
import java.io.File
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        launch()
        waitFor { !AdsManager.cover.value } // the splash cover lifts once the app-open ad is done
        System.getProperty("screen")?.let { save(File(it)); println(texts().joinToString("\n")) }
        assertTrue(texts().toString(), see("Not connected"))
    }

    @Test
    fun initFailureShowsErrorScreen() {
        App.initError = IllegalStateException("core setup failed")
        try {
            launch()
            assertTrue(see("Something went wrong"))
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
        click("Retry")
        assertNull(CrashReporter.read(activity))
        assertTrue(see("Not connected"))
    }
}
