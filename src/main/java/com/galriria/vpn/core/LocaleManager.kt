/*
 * Chooses the language for the app's UI and builds contexts that apply it. lockTag decides the
 * pin: installs from the installer named by PLAY never pin, and other installs pin to the tag
 * saved by rememberApkLocale, or to APK_DEFAULT when none is valid. wrap applies current(), which
 * prefers that pin over the user's saved choice, by replacing the JVM default locale and returning
 * a configuration context. It restores the start locale when switching back to auto, and the pin
 * stays cached in lock until refreshLock clears it.
 */
package com.galriria.vpn.core

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

/** Запиненный язык приложения + язык UI на лету. */
object LocaleManager {
    private const val PREF = "galriria_prefs"

    private const val KEY = "app_lang" // дефолт "" = детект.
    private const val KEY_APK = "apk_locale" // язык из apk-файла.
    const val APK_DEFAULT = "zh-CN"
    private const val PLAY = "com.android.vending"

    /**
     * Cached result of isPlay; it stays null until a read succeeds.
     */
    @Volatile private var playInstall: Boolean? = null

    /**
     * JVM default captured on the first wrap call, before any replacement, so auto mode can
     * restore it.
     */
    @Volatile private var startDefault: Locale? = null

    /**
     * tag is what Locale.forLanguageTag receives; native is the display name written in that
     * language.
     */
    data class Lang(val tag: String, val native: String)

    /**
     * The first entry, with an empty tag, stands for auto; known skips blank tags, so it can never
     * become a pin.
     */
    val languages: List<Lang> =
        listOf(
            Lang("", ""), // авто = детект телефона
            Lang("en", "English"),
            Lang("fa", "فارسی"),
            Lang("ar", "العربية"),
            Lang("ur", "اردو"),
            Lang("ps", "پښتو"),
            Lang("ckb", "کوردی"),
            Lang("ku", "Kurdî (Kurmancî)"),
            Lang("he", "עברית"),
            Lang("tr", "Türkçe"),
            Lang("az", "Azərbaycanca"),
            Lang("tk", "Türkmençe"),
            Lang("uz", "Oʻzbekcha"),
            Lang("kk", "Қазақша"),
            Lang("ky", "Кыргызча"),
            Lang("tg", "Тоҷикӣ"),
            Lang("ug", "ئۇيغۇرچە"),
            Lang("ru", "Русский"),
            Lang("uk", "Українська"),
            Lang("de", "Deutsch"),
            Lang("fr", "Français"),
            Lang("es", "Español"),
            Lang("pt-BR", "Português"),
            Lang("it", "Italiano"),
            Lang("nl", "Nederlands"),
            Lang("pl", "Polski"),
            Lang("ro", "Română"),
            Lang("cs", "Čeština"),
            Lang("hu", "Magyar"),
            Lang("el", "Ελληνικά"),
            Lang("sv", "Svenska"),
            Lang("hi", "हिन्दी"),
            Lang("bn", "বাংলা"),
            Lang("ta", "தமிழ்"),
            Lang("te", "తెలుగు"),
            Lang("mr", "मराठी"),
            Lang("gu", "ગુજરાતી"),
            Lang("pa", "ਪੰਜਾਬੀ"),
            Lang("id", "Bahasa Indonesia"),
            Lang("ms", "Bahasa Melayu"),
            Lang("th", "ไทย"),
            Lang("my", "မြန်မာ"),
            Lang("vi", "Tiếng Việt"),
            Lang("fil", "Filipino"),
            Lang("zh-CN", "简体中文"),
            Lang("zh-TW", "繁體中文"),
            Lang("ja", "日本語"),
            Lang("ko", "한국어"),
            Lang("sw", "Kiswahili"),
            Lang("ha", "Hausa"),
            Lang("ti", "ትግርኛ"),
        )

    private fun known(s: String): String? {
        // Underscore forms are accepted: "pt_br" becomes "pt-br", matches "pt-BR" ignoring case,
        // and the list's own spelling is returned.
        val want = s.trim().replace('_', '-')
        if (want.isEmpty()) return null
        return languages.firstOrNull { it.tag.isNotBlank() && it.tag.equals(want, ignoreCase = true) }?.tag
    }

    private fun isPlay(ctx: Context): Boolean {
        playInstall?.let { return it }
        val result =
            runCatching {
                val pm = ctx.packageManager
                // getInstallSourceInfo exists from API 30; older releases use the deprecated
                // getInstallerPackageName.
                if (Build.VERSION.SDK_INT >= 30) {
                    pm.getInstallSourceInfo(ctx.packageName).installingPackageName
                } else {
                    @Suppress("DEPRECATION")
                    pm.getInstallerPackageName(ctx.packageName)
                }
            }
        if (result.isFailure) return true // не смогли прочесть — считаем Play, не кешируем.
        val pkg = result.getOrNull()
        // A null installer name compares unequal, so false is cached.
        return (pkg == PLAY).also { playInstall = it }
    }

    /**
     * Stored value that turns the apk pin off; any other unknown stored value falls back to
     * APK_DEFAULT.
     */
    private const val APK_DEFAULT_OFF = "off"

    fun lockTag(ctx: Context): String? {
        // A cached "" means no pin and maps to null.
        lock?.let { return it.ifEmpty { null } }
        // Installs judged as PLAY, including those whose installer can't be read, get "" and so no
        // pin. For other installs, a stored "off" gives "", a known tag gives that tag, and a
        // missing, unreadable or unknown value gives APK_DEFAULT.
        val tag =
            if (isPlay(ctx)) {
                ""
            } else {
                (
                    runCatching {
                        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                            .getString(KEY_APK, null)
                    }
                        .getOrNull()
                        ?.let { if (it == APK_DEFAULT_OFF) "" else known(it) ?: APK_DEFAULT }
                    ?: APK_DEFAULT
                )
            }
        // Even the empty result is cached, so later calls skip the installer and prefs reads until
        // refreshLock.
        lock = tag
        return tag.ifEmpty { null }
    }

    // Кэш запиненного языка; "" = без пина.
    @Volatile private var lock: String? = null

    /**
     * True only while a chosen or pinned language has replaced the JVM default, so auto mode
     * restores the start locale just in that case.
     */
    @Volatile private var lockForced = false

    fun locked(ctx: Context): Boolean = lockTag(ctx) != null

    /**
     * Makes the next lockTag reread the apk preference; a value written by rememberApkLocale takes
     * effect only after this.
     */
    fun refreshLock() {
        lock = null
    }

    /** Контекст, локализованный запиненным языком; без пина — ctx как есть. */
    fun lockedStrings(ctx: Context): Context =
        if (locked(ctx)) runCatching { wrap(ctx) }.getOrDefault(ctx) else ctx

    /** Выбранный язык с фолбеком на стартовый/системный. Без пина — системный. */
    fun ownLocale(ctx: Context): Locale =
        if (!locked(ctx)) {
            // Without a pin the current JVM default is returned, which wrap may already have
            // replaced with the saved choice.
            Locale.getDefault()
        } else {
            // With a pin this reads the user's saved choice, not the pin; an empty choice falls
            // back to the locale captured by wrap, then to the current default.
            stored(ctx).takeIf { it.isNotBlank() }?.let(Locale::forLanguageTag)
                ?: startDefault
                ?: Locale.getDefault()
        }

    /**
     * The pin wins over the user's saved choice; with no pin, an empty stored value means auto.
     */
    fun current(ctx: Context): String = lockTag(ctx) ?: stored(ctx)

    /**
     * A missing key gives "", which means auto.
     */
    fun stored(ctx: Context): String =
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(KEY, "") ?: ""

    /** Запомнить язык из apk-файла. "off" = детект. */
    fun rememberApkLocale(
        ctx: Context,
        value: String,
    ) {
        val v = value.trim()
        // Only "off" in any case or a tag from languages is stored; anything else, such as "xx",
        // returns and leaves the previous value.
        val tag = if (v.equals(APK_DEFAULT_OFF, ignoreCase = true)) APK_DEFAULT_OFF else known(v) ?: return
        val p = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        // The write is skipped when the value is unchanged.
        if (p.getString(KEY_APK, null) != tag) {
            p.edit().putString(KEY_APK, tag).apply()
        }
    }

    fun save(
        ctx: Context,
        tag: String,
    ) {
        // Leaves the lock cache and default locale untouched; the new choice reaches the UI on the
        // next wrap, and only when no pin is active.
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putString(KEY, tag).apply()
    }

    /** Строка из R.string на языке приложения; при ошибке — `old`. */
    fun text(
        ctx: Context,
        resId: Int,
        old: String,
    ): String = runCatching { wrap(ctx).getString(resId) }.getOrDefault(old)

    /** Контекст с запиненным языком; пусто = система (авто). */
    fun wrap(ctx: Context): Context {
        // The default is captured only once, so later calls keep the pre-replacement locale even
        // after the setDefault below.
        val original = (startDefault ?: Locale.getDefault()).also { startDefault = it }
        val tag = current(ctx)
        if (tag.isBlank()) {
            // Авто: если раньше подменяли JVM-default — возвращаем стартовый.
            if (lockForced) Locale.setDefault(original)
            lockForced = false
            return ctx
        }
        val locale = Locale.forLanguageTag(tag)
        // Replacing the JVM default also affects locale-sensitive formatting outside this context;
        // lockForced records it so auto mode can undo it.
        Locale.setDefault(locale)
        lockForced = true
        val cfg = Configuration(ctx.resources.configuration)
        cfg.setLocale(locale)
        // Layout direction follows the locale, so tags such as "fa" or "ar" get a right-to-left
        // layout.
        cfg.setLayoutDirection(locale)
        // Returns a new context; the resources of ctx itself keep their original configuration.
        return ctx.createConfigurationContext(cfg)
    }
}
