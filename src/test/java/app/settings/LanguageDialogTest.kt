/*
 * Checks language choice in two ways. The first test taps through the settings sheet of a launched
 * activity and watches it come back in Persian, laid out right to left. The second calls
 * LocaleManager directly to see that each listed language translates a known string and that an
 * empty tag returns to the device locale. Both tests first store "off" as the apk locale, which
 * the first test's comment ties to letting the user choose.
 */
package app.settings

import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import app.home.AppUi
import app.home.labels
import com.galriria.vpn.R
import com.galriria.vpn.core.LocaleManager
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LanguageDialogTest : AppUi() {
    @Test
    fun aPickedLanguageIsSavedAndTheActivityComesBackInItMirroredWhenRightToLeft() {
        // A sideload whose apk carries no pinned language lets the user choose.
        LocaleManager.rememberApkLocale(RuntimeEnvironment.getApplication(), "off")
        launch()
        val first = activity
        // The settings gear: the one tappable icon without a label.
        click(nodes().single { it.config.getOrNull(SemanticsActions.OnClick) != null && labels(it).isEmpty() })
        click("فارسی")
        // The choice is already stored before the activity is recreated, so it is read through the
        // old instance.
        assertEquals("fa", LocaleManager.stored(first))
        // Recreation shows up as `activity` pointing to a different instance than the one captured
        // before the tap.
        waitFor { activity !== first }
        assertEquals("fa", activity.resources.configuration.locales[0].toLanguageTag())
        assertTrue(see("متصل نیست"))
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.window.decorView.layoutDirection)
    }

    @Test
    fun everyLanguageOfTheSheetHasItsTextsAndAutoGoesBackToTheSystemLanguage() {
        val app = RuntimeEnvironment.getApplication()
        val system = Locale.getDefault()
        LocaleManager.rememberApkLocale(app, "off")
        LocaleManager.refreshLock()
        LocaleManager.save(app, "en")
        // The English text of `state_off` is the baseline. Each other non-blank tag must give a
        // different string, and the tag is the assertion message so a failing language is named.
        val english = LocaleManager.wrap(app).getString(R.string.state_off)
        for (lang in LocaleManager.languages.filter { it.tag.isNotBlank() && it.tag != "en" }) {
            LocaleManager.save(app, lang.tag)
            assertNotEquals(lang.tag, english, LocaleManager.wrap(app).getString(R.string.state_off))
        }
        // An empty tag is the automatic choice. `wrap` is called once before `ownLocale` is read,
        // so the comparison sees the locale as it stands after wrapping.
        LocaleManager.save(app, "")
        LocaleManager.wrap(app)
        assertEquals(system, LocaleManager.ownLocale(app))
    }
}
