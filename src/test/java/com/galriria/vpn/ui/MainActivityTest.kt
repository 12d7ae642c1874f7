package com.galriria.vpn.ui

import com.galriria.vpn.App
import com.galriria.vpn.core.CrashReporter
import com.galriria.vpn.data.LocalServer
import java.io.File
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest : LocalServer() {
    private fun launch() = Screen.launch(MainActivity::class.java)

    /** The start: the home screen shows. With -Dscreen=FILE it is also saved as a PNG and its texts printed. */
    @Test
    fun startShowsHomeScreen() {
        val activity = launch()
        val texts = Screen.texts(activity)
        System.getProperty("screen")?.let { Screen.save(activity, File(it)); println(texts.joinToString("\n")) }
        assertTrue(texts.toString(), "Not connected" in texts)
    }

    @Test
    fun initFailureShowsErrorScreen() {
        App.initError = IllegalStateException("core setup failed")
        try {
            val texts = Screen.texts(launch())
            assertTrue(texts.toString(), "Something went wrong" in texts)
            assertTrue(texts.any { "core setup failed" in it })
        } finally {
            App.initError = null
        }
    }

    @Test
    fun crashLogShowsBannerAndRetryClearsIt() {
        File(App.instance.filesDir, "last_crash.txt").writeText("thread: main\njava.lang.RuntimeException: boom")
        val activity = launch()
        assertTrue(Screen.texts(activity).any { "boom" in it })
        Screen.tap(activity, "Retry")
        assertNull(CrashReporter.read(activity))
        val after = Screen.texts(activity)
        assertTrue(after.toString(), "Not connected" in after)
    }
}
