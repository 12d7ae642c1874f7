package com.galriria.vpn.data

import kotlinx.serialization.Serializable

/**
 * Конфигурация `api`. Все поля опциональны и при отсутствии получают значения по умолчанию.
 */
@Serializable
data class ApiCfg(
    val send_lang: Boolean = false,
    val hosts: List<String> = emptyList(),
    val ips: List<String> = emptyList(),
    val skip: List<String> = emptyList(),
    val cert_names: List<String> = emptyList(),
    val cert_skip: List<String> = emptyList(),
    val order: String = "builtin",
    val race_ms: Long = 0,             // мс
    val race_max: Int = 3,
)
