/*
 * Holds the settings for a daily free traffic quota and the upgrade, invite and coffee-priced
 * offer texts shown around it. Every property has a default, so a decoded form that leaves out any
 * key still builds an instance from the shown values.
 */
package com.galriria.vpn.data

import kotlinx.serialization.Serializable

/**
 * The generated serializer matches keys to the snake_case property names exactly as written. The
 * left_fmt default carries one %s placeholder for a single value.
 */
@Serializable
data class QuotaCfg(
    val enabled: Boolean = false,
    val daily_mb: Int = 100,
    val warn_pct: Int = 80,
    val tz: String = "Asia/Shanghai",
    val test_devices: List<String> = emptyList(),
    val local_cn: Boolean = true,
    val title: String = "📊 今日免费流量",
    val warn_title: String = "⚠️ 流量即将用完",
    val over_title: String = "⛔ 今日免费流量已用完",
    val left_fmt: String = "仅剩 %s",
    val cta: String = "🚀 升级无限流量",
    val cta_price: String = "¥20/月",
    val badge: String = "🔥 热卖",
    val invite_cta: String = "👥 邀请好友：每邀请 1 人 = 1 天无限流量，不用花钱",
    val reset_text: String = "明天 00:00（北京时间）自动恢复",
    val over_body: String = "马上恢复连接，不用等到明天",
    val over_buy: String = "💎 升级高级版",
    val over_invite: String = "👥 邀请好友 免费用",
    val over_later: String = "稍后",
    val invite_url: String = "",
    val invite_url_play: String = "",
    val share_text: String = "",
    val coffee_on: Boolean = true,
    val coffee_title: String = "一杯咖啡的价格，畅享一个月无限流量",
    val coffee_text: String = "只要 ¥20：Galriria 高级版 1 个月，不限流量、无广告、Turbo 极速。",
    val coffee_btn: String = "¥20 立即开通 1 个月",
    val coffee_methods: List<String> = listOf("alipay"),
    val coffee_url: String = ""
)
