/*
 * Decides whether the device appears to be in one of the listed regions and caches the answer for
 * up to a minute. filtered reads SIM and network country codes and operator codes through
 * telephony. matches then compares them with the three internal sets. The time zone counts only
 * when every telephony value is empty, and any failure while reading counts as filtered.
 */
package com.galriria.vpn.core

import android.content.Context
import android.telephony.TelephonyManager
import com.galriria.vpn.App
import java.util.TimeZone

/** Проверка региона по ISO страны SIM/сети, MCC оператора и часовому поясу. */
object LocalCountry {
    /**
     * Last computed answer, read together with checkedAt; both are volatile so any thread sees a
     * recent value.
     */
    @Volatile private var filteredNow = false

    /**
     * Wall-clock millis of the last check; 0 means never checked, which makes the first call
     * compute.
     */
    @Volatile private var checkedAt = 0L

    fun filtered(): Boolean {
        val current = System.currentTimeMillis()
        // The cached answer is reused only when the last check is 0 to 60 000 ms old. For example,
        // a check at 1 000 000 and a call at 1 030 000 gives a gap of 30 000, so it is reused. A
        // clock moved backwards gives a negative gap and forces a fresh check.
        if (checkedAt != 0L && current - checkedAt in 0..60_000) return filteredNow
        // Ошибка чтения — считаем регион фильтруемым.
        filteredNow = runCatching {
            val (countries, operators) = telephony()
            matches(countries, operators, TimeZone.getDefault().id, FILTERED_ISO, FILTERED_MCC, FILTERED_ZONES)
        }.getOrDefault(true)
        checkedAt = current
        return filteredNow
    }

    fun matches(
        iso: List<String>,
        ops: List<String>,
        zone: String,
        isoSet: Set<String>,
        mccSet: Set<String>,
        zones: Set<String>,
    ): Boolean {
        // ISO codes are trimmed and lowercased, so " IR " becomes "ir" for the lowercase set;
        // operator codes are only trimmed because they are digits.
        val countries = iso.map { it.trim().lowercase() }
        val operators = ops.map { it.trim() }
        return when {
            countries.any { it in isoSet } -> true
            // An operator string is MCC followed by MNC, so its first three characters are the
            // MCC: "43211" is checked as "432".
            operators.any { it.take(3) in mccSet } -> true
            // Есть данные SIM/сети без совпадений — часовой пояс не учитываем.
            (operators + countries).any { it.isNotEmpty() } -> false
            else -> zone in zones
        }
    }

    /** ISO стран и коды операторов из SIM и сети. */
    fun telephony(): Pair<List<String>, List<String>> {
        // A missing service or failed cast gives null, and every field then becomes an empty
        // string, which sends matches to the time zone check.
        val tm = App.instance.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Each list holds the SIM value first and the network value second, and nulls become empty
        // strings so matches treats absence the same way.
        return Pair(
            listOf(tm?.simCountryIso, tm?.networkCountryIso).map { it.orEmpty().trim().lowercase() },
            listOf(tm?.simOperator, tm?.networkOperator).map { it.orEmpty().trim() },
        )
    }

    /**
     * Lowercase ISO codes, compared after matches lowercases its input.
     */
    internal val FILTERED_ISO = setOf("ir", "tm", "ru", "cn", "ua")

    /**
     * Three-digit MCC prefixes, compared with the first three characters of each operator string.
     */
    internal val FILTERED_MCC =
        setOf(
            "432",
            "438",
            "250",
            "460",
            "461",
            "255",
        )

    /**
     * Time zone IDs, legacy aliases included, used only when no SIM or network value is present.
     */
    internal val FILTERED_ZONES =
        setOf(
            "Asia/Tehran",
            "Iran",
            "Asia/Ashgabat",
            "Asia/Ashkhabad",
            "Europe/Moscow",
            "W-SU",
            "Europe/Kaliningrad",
            "Europe/Samara",
            "Europe/Volgograd",
            "Europe/Saratov",
            "Europe/Ulyanovsk",
            "Europe/Astrakhan",
            "Europe/Kirov",
            "Asia/Yekaterinburg",
            "Asia/Omsk",
            "Asia/Novosibirsk",
            "Asia/Barnaul",
            "Asia/Tomsk",
            "Asia/Novokuznetsk",
            "Asia/Krasnoyarsk",
            "Asia/Irkutsk",
            "Asia/Chita",
            "Asia/Yakutsk",
            "Asia/Khandyga",
            "Asia/Vladivostok",
            "Asia/Ust-Nera",
            "Asia/Magadan",
            "Asia/Sakhalin",
            "Asia/Srednekolymsk",
            "Asia/Kamchatka",
            "Asia/Anadyr",
            "Asia/Shanghai",
            "Asia/Chongqing",
            "Asia/Chungking",
            "Asia/Harbin",
            "Asia/Urumqi",
            "Asia/Kashgar",
            "PRC",
            "Europe/Kiev",
            "Europe/Kyiv",
            "Europe/Uzhgorod",
            "Europe/Zaporozhye",
            "Europe/Simferopol",
        )
}
