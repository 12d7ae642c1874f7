package com.galriria.vpn.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

/**
 * Remote reserve-pool settings. Every field is optional, so a partial or
 * empty block decodes to the defaults below.
 */
@Serializable
data class ReserveCfg(
    val v: Int = 0,
    val enabled: Boolean = false,
    val clear: Boolean = false,
    val sleep: JsonElement = JsonArray(emptyList()),
    val drop: JsonElement = JsonArray(emptyList()),
    val book: Int = 10,
    val book_days: Int = 7,
    val race_max: Int = 6,
    val sleep_max: Int = 2,
    val tcp_ms: Int = 2500,
    val budget_ms: Long = 120_000L,
    val plain_fetch_ms: Long = 25_000L,
    val stick_min: Int = 60,
    val refresh_min: Int = 10,
    val bridge: Boolean = true,
    val warm: Boolean = false,
    val dedupe: Boolean = false,
    val skip_same: Boolean = false,
    val ttl_days: Int = 60,
    val active_days: Int = 30,
) {
    /** Clamps the numeric tunables to their allowed ranges. */
    fun sane(): ReserveCfg = copy(
        book = book.coerceIn(0, 16),
        book_days = book_days.coerceIn(1, 30),
        race_max = race_max.coerceIn(0, 8),
        sleep_max = sleep_max.coerceIn(0, 4),
        tcp_ms = tcp_ms.coerceIn(500, 10_000),
        budget_ms = budget_ms.coerceIn(10_000L, 300_000L),
        plain_fetch_ms = plain_fetch_ms.coerceIn(5_000L, 120_000L),
        stick_min = stick_min.coerceIn(0, 1440),
        refresh_min = refresh_min.coerceIn(2, 60),
        ttl_days = ttl_days.coerceIn(1, 365),
        active_days = active_days.coerceIn(1, 90),
    )
}
