package app.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.startup.InitializationProvider
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.galriria.vpn.data.LocalServer
import com.galriria.vpn.data.ReferralRepository
import com.galriria.vpn.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Starts MainActivity as Android would, after the manifest's startup provider (WorkManager, process lifecycle). */
fun startApp(intent: Intent? = null): ActivityController<MainActivity> {
    // Animations off, as a device's developer option does, so the app's endless pulse lets the looper idle.
    Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.galriria.vpn.androidx-startup")
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

private fun roots(v: View): List<RootForTest> = when (v) {
    is RootForTest -> listOf(v)
    is ViewGroup -> (0 until v.childCount).flatMap { roots(v.getChildAt(it)) }
    else -> emptyList()
}

/** Merged semantics nodes of [activity] and of every dialog or sheet showing. */
fun semanticsNodes(activity: Activity): List<SemanticsNode> {
    val views = listOf(activity.window.decorView) +
        ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
    fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::all)
    return views.flatMap(::roots).flatMap { all(it.semanticsOwner.rootSemanticsNode) }
}

/** A node's texts and content descriptions. */
fun labels(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
    n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

/** MainActivity on the replacement server, used through its screen as a user would: taps and typing. */
abstract class AppUi : LocalServer() {
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    /** Starts the app and waits for the device's registration (its invite code). */
    fun launch(intent: Intent? = null) {
        controller = startApp(intent)
        waitFor {
            val code = ReferralRepository.status.value.code
            code.isNotBlank() && srv.statusJson(ReferralRepository.deviceId)?.contains(code) == true
        }
    }

    /** Runs the main looper until [done] holds; the app's server calls finish on other threads. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(10)
        } while (!done() && System.currentTimeMillis() < end)
    }

    fun nodes() = semanticsNodes(activity)

    fun shows(prefix: String) = nodes().any { n -> labels(n).any { it.startsWith(prefix) } }

    /** Whether a label starting with [prefix] shows, once the screen has had time to draw it. */
    fun see(prefix: String): Boolean {
        waitFor { shows(prefix) }
        return shows(prefix)
    }

    /** The tappable element whose label starts with [prefix], waiting for it to show. */
    fun button(prefix: String): SemanticsNode {
        fun find() = nodes().firstOrNull { n ->
            labels(n).any { it.startsWith(prefix) } && n.config.getOrNull(SemanticsActions.OnClick) != null
        }
        waitFor { find() != null }
        return find()!!
    }

    fun enabled(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Disabled) == null

    fun click(n: SemanticsNode) {
        n.config[SemanticsActions.OnClick].action!!.invoke()
        waitFor { true }
    }

    fun click(prefix: String) = click(button(prefix))

    /** Types into the one text field showing. */
    fun type(text: String) {
        waitFor { nodes().any { it.config.getOrNull(SemanticsActions.SetText) != null } }
        nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        waitFor { true }
    }

    /** Saves what the screen shows as a PNG. */
    fun save(file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
