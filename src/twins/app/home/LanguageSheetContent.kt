/*
 * Shows the language list with padding and hands C5.d_2.b a LanguageListContent built from the six
 * constructor values. onDismiss is passed as the list's header callback, so the list has no header
 * when onDismiss is null.
 */
package app.home

import android.content.Context

// Content of the language ModalBottomSheet.
class LanguageSheetContent(
    @JvmField val onDismiss: Function0<Any?>?,
    @JvmField val onLanguageSelected: Function0<Any?>,
    @JvmField val context: Context,
    @JvmField val systemDefaultName: String,
    @JvmField val selectedTag: String,
    @JvmField val showLanguages: Boolean,
) : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(scopeArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as O.p
        val changed = (changedArg as Number).toInt()
        // Only P() runs when changed masked with 0x11 equals 16 and B() is true; for example,
        // changed=16 qualifies and changed=17 does not.
        if ((changed and 0x11) == 16 && composer.B()) {
            composer.P()
        } else {
            val modifier = a0.l_2.a
            val horizontal = 20f
            // horizontal (20) fills the first and third padding values, and 0 and 32 fill the
            // other two.
            val contentPadding = androidx.compose.foundation.layout.b_2.j(modifier, horizontal, 0.0f, horizontal, 32f, 2)
            composer.U(462787041)
            // The non-short-circuit or checks all six inputs. A change in any of them, or K()
            // returning O.l_2.a, builds a new LanguageListContent; otherwise the stored one is
            // passed on.
            val invalid = composer.f(onDismiss) or composer.g(showLanguages) or composer.f(systemDefaultName) or
                composer.f(selectedTag) or composer.h(context) or composer.f(onLanguageSelected)
            var remembered = composer.K()
            if (invalid || remembered === O.l_2.a) {
                val listContent = LanguageListContent(
                    onDismiss, onLanguageSelected, context, systemDefaultName, selectedTag, showLanguages
                )
                composer.d0(listContent)
                remembered = listContent
            }
            val content = remembered as Function1<Any?, Any?>
            composer.p(false)
            C5.d_2.b(contentPadding, null, null, null, null, null, false, content, composer, 6)
        }
        return Unit
    }
}
