package app.home

import android.content.Context
import com.galriria.vpn.core.LocaleManager

// Lazy list content of the language bottom sheet.
class LanguageListContent(
    @JvmField val onHeaderClick: R4.a_2?,
    @JvmField val onLanguageSelected: R4.a_2,
    @JvmField val context: Context,
    @JvmField val systemDefaultName: String,
    @JvmField val selectedTag: String,
    @JvmField val showLanguages: Boolean,
) : R4.c_2 {
    override fun invoke(scopeArg: Any?): Any? {
        val scope = scopeArg as A.i_2
        val headerClick = onHeaderClick
        // The header row appears only when a click handler is given. A null handler drops the row.
        if (headerClick != null) {
            val header = HeaderRowContent(headerClick, 1)
            A.i_2.a(scope, W.b_2(-1373534060, true, header), 2)
        }
        val show = showLanguages
        if (show) {
            A.i_2.a(scope, LanguageListSingletons.languagesTitle, 3)
        }
        // Title and items use the same flag, so the title never shows without the list.
        if (show) {
            val languages: List<LocaleManager.Lang> = LocaleManager.languages
            val keyOf = Y4.j(2)
            val size = languages.size
            val itemKey = A0.i0_2(28, keyOf, languages)
            val contentType = LanguageIndexAction(languages, 0)
            val ctx = context
            val onSelect = onLanguageSelected
            val defaultName = systemDefaultName
            val selected = selectedTag
            val row = LanguageRowItem(languages, defaultName, selected, ctx, onSelect)
            val rowContent = W.b_2(-632812321, true, row)
            val interval = A.f_2(itemKey, contentType, rowContent)
            // Each entry of LocaleManager.languages becomes one item. An empty list adds no rows,
            // but the title still shows.
            scope.a.a(size, interval)
        }
        return E4.B_2.a
    }
}
