package com.galriria.vpn.data

import android.os.Looper
import com.galriria.vpn.App
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import server.ApiServer

/** The replacement server for one test, with the API setting pointed at it. */
abstract class LocalServer {
    lateinit var srv: ApiServer

    @Before fun startServer() {
        srv = ApiServer.start(0)
        System.setProperty("galriria.api", srv.subUrl("t"))
    }

    @After fun stopServer() {
        srv.stop()
        System.clearProperty("galriria.api")
    }

    /** Runs [block] off the main thread while the main looper keeps running its callbacks. */
    @OptIn(DelicateCoroutinesApi::class)
    fun <T> onMain(block: suspend () -> T): T {
        val d = GlobalScope.async(Dispatchers.IO) { block() }
        do { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) } while (!d.isCompleted)
        shadowOf(Looper.getMainLooper()).idle()
        return runBlocking { d.await() }
    }

    /** Another device registers on the server; its invite code. */
    fun friendCode(): String {
        val c = URL(srv.subUrl("t").replace("/sub/", "/ref/") + "/register").openConnection() as HttpURLConnection
        c.doOutput = true
        c.outputStream.use { it.write("""{"device":"friend1"}""".toByteArray()) }
        return Regex("\"code\":\"(\\w+)\"").find(c.inputStream.reader().readText())!!.groupValues[1]
    }

    /** Makes this install look like one from the Play Store. */
    fun playInstall() = App.instance.let {
        shadowOf(it.packageManager).setInstallSourceInfo(it.packageName, "com.android.vending", "com.android.vending")
    }
}
