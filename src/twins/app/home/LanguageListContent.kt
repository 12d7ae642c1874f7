/*
 * Fills a list scope with up to three parts: a header row when onHeaderClick is not null, the
 * languagesTitle item when showLanguages is true, and one LanguageRowItem per entry of
 * LocaleManager.languages. Every row captures the same name, selected tag, context and callback,
 * and picks its own entry by index.
 */
package app.home

import android.content.Context
import com.galriria.vpn.core.LocaleManager

// Lazy list content of the language bottom sheet.
class LanguageListContent(
    @JvmField val onHeaderClick: Function0<Any?>?,
    @JvmField val onLanguageSelected: Function0<Any?>,
    @JvmField val context: Context,
    @JvmField val systemDefaultName: String,
    @JvmField val selectedTag: String,
    @JvmField val showLanguages: Boolean,
) : Function1<Any?, Any?> {
    override fun invoke(scopeArg: Any?): Any? {
        val scope = scopeArg as A.i_2
        if (onHeaderClick != null) {
            val header = HeaderRowContent(onHeaderClick, 1)
            A.i_2.a(scope, W.b_2(-1373534060, true, header), 2)
        }
        if (showLanguages) {
            A.i_2.a(scope, LanguageListSingletons.languagesTitle, 3)
        }
        // The title and the rows share the showLanguages check, so either both are added or
        // neither is.
        if (showLanguages) {
            val languages: List<LocaleManager.Lang> = LocaleManager.languages
            val keyOf = Y4.j(2)
            val itemKey = A0.i0_2(28, keyOf, languages)
            val contentType = LanguageIndexAction(languages, 0)
            val row = LanguageRowItem(
                languages, systemDefaultName, selectedTag, context, onLanguageSelected
            )
            val rowContent = W.b_2(-632812321, true, row)
            val interval = A.f_2(itemKey, contentType, rowContent)
            // The count passed here is languages.size, so an empty list adds no rows even when
            // showLanguages is true.
            scope.a.a(languages.size, interval)
        }
        return Unit
    }
}
