package com.galriria.vpn.data

import android.content.Context
import android.content.res.Resources
import com.galriria.vpn.App
import com.galriria.vpn.core.LocaleManager
import java.util.Locale

/**
 * Optional preferred-language hint appended as a `&dl=` query parameter.
 *
 * The value is derived from the device locale only and is sent only when the user has turned
 * the toggle on; the default is off. Every failure yields no parameter.
 */
object DeviceLang {

    private const val KEY = "send_lang"
    private const val PREFS = "galriria_prefs"

    // 2–3 letter language, optionally followed by one 2–4 character subtag.
    private val TAG = Regex("^[A-Za-z]{2,3}(-[A-Za-z0-9]{2,4})?\$")
    private val LANG = Regex("^[a-z]{2,3}$")
    private val SCRIPT = Regex("^[A-Za-z]{4}$")
    private val REGION = Regex("^([A-Za-z]{2}|[0-9]{3})$")

    // Deprecated ISO-639 codes mapped to their current form.
    private val LEGACY = mapOf("iw" to "he", "in" to "id", "ji" to "yi")

    // Cached preference flag, so the preferences are read only once.
    @Volatile private var on: Boolean? = null

    private fun enabled(c: Context): Boolean {
        // remember() writes this cache first, so later calls never reread preferences.
        on?.let { return it }
        val v = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY, false)
        on = v
        return v
    }

    /**
     * Validate and normalise a BCP-47 candidate into `lang` or `lang-REGION`, or null when it
     * does not parse:
     *  - the language subtag is lowercased (`EN` -> `en`);
     *  - a deprecated ISO-639 code is mapped to its current form (`iw-IL` -> `he-IL`);
     *  - a script subtag is dropped; for Chinese without a region the script picks one
     *    (`zh-Hans` -> `zh-CN`, `zh-Hant` -> `zh-TW`).
     */
    fun normalize(raw: String?): String? {
        // Underscores become hyphens and empty pieces are dropped, so "en__US" gives en, US.
        val parts = (raw ?: "").trim().replace('_', '-').split('-').filter { it.isNotEmpty() }
        val lang0 = parts.firstOrNull()?.lowercase(Locale.ROOT) ?: return null
        // "und" (undetermined) is treated as no language.
        if (!LANG.matches(lang0) || lang0 == "und") return null
        val lang = LEGACY[lang0] ?: lang0
        val script = parts.getOrNull(1)?.takeIf { SCRIPT.matches(it) }?.lowercase(Locale.ROOT)
        // The region is taken after the script when one is present, so "zh-Hant-HK" gives "zh-HK".
        val variant = parts.getOrNull(if (script != null) 2 else 1)
        val region = when {
            // A numeric region survives, so "es-419" stays "es-419". A non-region part such as
            // "POSIX" is dropped.
            variant != null && REGION.matches(variant) -> variant.uppercase(Locale.ROOT)
            lang == "zh" -> when (script) { "hans" -> "CN"; "hant" -> "TW"; else -> null }
            else -> null
        }
        val tag = if (region != null) "$lang-$region" else lang
        return if (TAG.matches(tag)) tag else null
    }

    /**
     * Build the `&dl=` fragment (including the leading `&`), or the empty string when
     * [enabled] is false or the tag does not validate.
     */
    fun param(enabled: Boolean, raw: String?): String {
        // When disabled, the tag is never read or validated.
        if (!enabled) return ""
        val tag = normalize(raw) ?: return ""
        return "&dl=$tag"
    }

    /**
     * Resolves the current flag and device tag and returns the `&dl=` fragment, or "" on any
     * failure.
     */
    fun query(): String = runCatching {
        val app = App.instance
        // A null tag makes param() return "", so no bare "&dl=" is sent.
        if (!enabled(app)) "" else param(true, tag(app))
    }.getOrDefault("")

    /**
     * Stores the preference flag and updates the cache; the preferences are written only when
     * the stored value differs.
     */
    fun remember(ctx: Context, en: Boolean) {
        on = en
        val sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Without contains(), an absent key would read as false and a first explicit false would
        // never be stored.
        if (sp.contains(KEY) && sp.getBoolean(KEY, false) == en) return
        sp.edit().putBoolean(KEY, en).apply()
    }

    /**
     * The device's current language tag: the app's own locale ([LocaleManager.current]) if it
     * validates, otherwise the system locale. Null if neither can be read or validated.
     */
    fun tag(ctx: Context): String? {
        // Any exception from LocaleManager falls through to the system locale.
        val primary = runCatching { LocaleManager.current(ctx) }.getOrNull()
        return normalize(primary) ?: normalize(
            runCatching { Resources.getSystem().configuration.locales[0].toLanguageTag() }.getOrNull()
        )
    }
}
