package com.galriria.vpn.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * The remote tuning config. All fields are optional with defaults: a key the
 * server doesn't send leaves the default untouched. {@link sane()} clamps every
 * value to safe bounds (probe targets and links must be https).
 */
@Serializable
data class RemoteConfig(
    val version: Int = 0,
    val probe: ProbeCfg = ProbeCfg(),
    val pick: PickCfg = PickCfg(),
    val failover: FailoverCfg = FailoverCfg(),
    val pool: PoolCfg = PoolCfg(),
    val recovery: RecoveryCfg = RecoveryCfg(),
    val refresh: RefreshCfg = RefreshCfg(),
    val messages: MessagesCfg = MessagesCfg(),
    val emergency: EmergencyCfg = EmergencyCfg(),
    // Bootstrap control-plane transport (see ApiHosts).
    val api: ApiCfg = ApiCfg(),
    val core: CoreCfg = CoreCfg(),
    // Auto-preference: canonical server order (list of names).
    val auto_order: List<String> = emptyList(),
    val ads: AdsCfg = AdsCfg(),
    val launch: LaunchCfg = LaunchCfg(),
    val premium: PremiumCfg = PremiumCfg(),
    // In-app update notice.
    val update: UpdateCfg = UpdateCfg(),
    // Local traffic-quota protection.
    val quota: QuotaCfg = QuotaCfg(),
    val promos: JsonElement = JsonArray(emptyList()),
    val banner: JsonElement = JsonArray(emptyList()),
    val reserve: JsonElement = JsonObject(emptyMap()),
    val apk_locale: JsonElement = JsonPrimitive(""),
    val attest: JsonElement = JsonObject(emptyMap()),
    val report: JsonElement = JsonObject(emptyMap()),
) {
    /** Clamp everything to sane bounds. */
    fun sane(): RemoteConfig = copy(
        probe = probe.copy(
            settle_ms = probe.settle_ms.coerceIn(0, 10_000),
            timeout_ms = probe.timeout_ms.coerceIn(1_000, 20_000),
            attempts = probe.attempts.coerceIn(1, 6),
            gap_ms = probe.gap_ms.coerceIn(0, 5_000),
            // https, or the server on this machine (runs and tests), which speaks plain http.
            url = probe.url.takeIf { it.startsWith("https://") || it.startsWith("http://127.0.0.1:") } ?: ProbeCfg().url,
            url_alt = probe.url_alt.takeIf { it.startsWith("https://") || it.startsWith("http://127.0.0.1:") } ?: ProbeCfg().url_alt,
            // hard_ms is 0 (off) or at least twice the clamped timeout.
            hard_ms = if (probe.hard_ms <= 0) 0
                      else probe.hard_ms.coerceIn(probe.timeout_ms.coerceIn(1_000, 20_000) * 2L, 60_000),
        ),
        failover = failover.copy(
            max = failover.max.coerceIn(0, 6),
            total_budget_ms = failover.total_budget_ms.coerceIn(10_000, 300_000),
        ),
        pool = pool.copy(
            size = pool.size.coerceIn(1, 16),
            siblings = pool.siblings.coerceIn(0, 12),
            cdn_edges = pool.cdn_edges.coerceIn(0, 4),
            tolerance_ms = pool.tolerance_ms.coerceIn(0, 2_000),
            interval = pool.interval.takeIf { Regex("^[1-9]\\d?[smh]$").matches(it) } ?: "1m",
            cross_servers = pool.cross_servers.coerceIn(0, 4),
            cross_per_server = pool.cross_per_server.coerceIn(1, 4),
            // Unrecognized values fall back to "host".
            cdn_edge_name = pool.cdn_edge_name.trim().lowercase().takeIf { it == "host" || it == "edge" || it == "auto" } ?: "host",
        ),
        recovery = recovery.copy(
            interval_ms = recovery.interval_ms.coerceIn(3_000, 120_000),
            checks = recovery.checks.coerceIn(0, 60),
            watch_interval_s = recovery.watch_interval_s.coerceIn(0, 300),
            rebuild_after_s = recovery.rebuild_after_s.coerceIn(0, 1800),
            min_rebuild_gap_s = recovery.min_rebuild_gap_s.coerceIn(120, 3600),
        ),
        refresh = refresh.copy(
            while_connected_min = refresh.while_connected_min.coerceIn(0, 720),
            after_connect_s = refresh.after_connect_s.coerceIn(0, 600),
        ),
        api = api.copy(
            // Hosts must be host-shaped, IPs ip-shaped, skip entries either.
            hosts = api.hosts.filter { ApiHosts.isHost(it) }.take(8),
            ips = api.ips.filter { ApiHosts.isIp(it) }.take(8),
            skip = api.skip.map { it.trim().lowercase() }.filter { ApiHosts.isHost(it) || ApiHosts.isIp(it) }.distinct().take(16),
            // Certificate names: hostnames only, never IPs.
            cert_names = api.cert_names.map { it.trim().lowercase() }.filter { ApiHosts.isHost(it) && !ApiHosts.isIp(it) }.distinct().take(8),
            // Same shape as cert_names.
            cert_skip = api.cert_skip.map { it.trim().lowercase() }.filter { ApiHosts.isHost(it) && !ApiHosts.isIp(it) }.distinct().take(16),
            // "builtin" is the default for any unrecognized value.
            order = api.order.trim().lowercase().takeIf { it == "builtin" || it == "server" } ?: "builtin",
            // Race window: 0 (off) or 500–10000 ms.
            race_ms = if (api.race_ms <= 0) 0 else api.race_ms.coerceIn(500, 10_000),
            race_max = api.race_max.coerceIn(1, 4),
        ),
        core = core.copy(
            // Unknown cert_store tokens are dropped; dns must be a resolver URI.
            cert_store = core.cert_store.takeIf { it in listOf("", "system", "mozilla", "chrome") } ?: "",
            dns = core.dns.takeIf { it.matches(Regex("^(https|tls|udp|tcp)://[A-Za-z0-9.:\\[\\]/_-]{3,120}$")) } ?: "",
        ),
        ads = ads.copy(
            // load_stuck_s = 0 means off; any positive value is clamped to 70–600 s.
            load_stuck_s = if (ads.load_stuck_s <= 0) 0 else ads.load_stuck_s.coerceIn(70, 600),
            grace_hours = ads.grace_hours.coerceIn(0, 720),
            // Ad unit IDs that fail the AD_UNIT shape check are dropped to "".
            app_open = ads.app_open.copy(
                unit = ads.app_open.unit.takeIf { AD_UNIT.matches(it) } ?: "",
                timeout_ms = ads.app_open.timeout_ms.coerceIn(1_000, 30_000),
                session_gap_s = ads.app_open.session_gap_s.coerceIn(0, 86_400),
                late_max_s = ads.app_open.late_max_s.coerceIn(0, 86_400),
                // 0 = off; any positive value is clamped to 0.5–15 s.
                recheck_ms = ads.app_open.recheck_ms
                    .takeIf { it > 0 }?.coerceIn(500, 15_000)
                    ?: 0L,
            ),
            rewarded = ads.rewarded.copy(
                unit = ads.rewarded.unit.takeIf { AD_UNIT.matches(it) } ?: "",
                turbo_minutes = ads.rewarded.turbo_minutes.coerceIn(5, 1440),
                daily_max = ads.rewarded.daily_max.coerceIn(1, 10_000),
                load_timeout_ms = ads.rewarded.load_timeout_ms.coerceIn(3_000, 30_000),
                grant_wait_ms = ads.rewarded.grant_wait_ms.coerceIn(5_000, 60_000),
            ),
            interstitial = ads.interstitial.copy(
                unit = ads.interstitial.unit.takeIf { AD_UNIT.matches(it) } ?: "",
                delay_ms = ads.interstitial.delay_ms.coerceIn(0, 30_000),
                max_wait_ms = ads.interstitial.max_wait_ms.coerceIn(ads.interstitial.delay_ms.coerceIn(0, 30_000), 60_000),
                min_gap_s = ads.interstitial.min_gap_s.coerceIn(0, 86_400),
                app_open_gap_s = ads.interstitial.app_open_gap_s.coerceIn(0, 86_400),
                every_s = ads.interstitial.every_s.coerceIn(0, 86_400),
            ),
            // Domains are shape-checked, deduplicated and capped at 40; check_url
            // must be https and at most 200 chars; unknown scope falls back to "all".
            while_connected = ads.while_connected.copy(
                scope = ads.while_connected.scope.takeIf { it in listOf("all", "app") } ?: "all",
                domains = ads.while_connected.domains
                    .map { it.trim().lowercase().trim('.') }
                    .filter { AD_DOMAIN.matches(it) }
                    .distinct()
                    .take(40),
                check_url = ads.while_connected.check_url
                    .takeIf { it.startsWith("https://") && it.length <= 200 } ?: "",
            ),
            test_devices = ads.test_devices
                .filter { it.matches(Regex("^[A-Za-z0-9_-]{8,64}$")) }
                .take(20),
        ),
        launch = launch.copy(
            splash_ms = launch.splash_ms.coerceIn(0, 10_000),
        ),
        premium = premium.copy(
            telegram = premium.telegram.trim().trim('@').takeIf { it.matches(Regex("^[A-Za-z0-9_]{4,32}$")) } ?: "",
            email = premium.email.trim().takeIf { it.matches(Regex("^[^@\\s]{1,64}@[A-Za-z0-9.-]{3,64}$")) } ?: "",
            // https and at most 200 chars, else dropped.
            buy_url = premium.buy_url.takeIf { it.startsWith("https://") && it.length <= 200 } ?: "",
        ),
        update = update.copy(
            latest_code = update.latest_code.coerceAtLeast(0),
            url = update.url.takeIf { it.startsWith("https://") && it.length <= 200 } ?: "",
            every_hours = update.every_hours.coerceIn(1, 720),
            // APK links must be https and at most 300 chars; digests must match
            // SHA256_HEX, else dropped.
            apk_url = update.apk_url.trim().takeIf { it.startsWith("https://") && it.length <= 300 } ?: "",
            apk_url_v7 = update.apk_url_v7.trim().takeIf { it.startsWith("https://") && it.length <= 300 } ?: "",
            apk_sha256 = update.apk_sha256.trim().takeIf { it.matches(SHA256_HEX) } ?: "",
            apk_sha256_v7 = update.apk_sha256_v7.trim().takeIf { it.matches(SHA256_HEX) } ?: "",
        ),
        quota = quota.copy(
            daily_mb = quota.daily_mb.coerceIn(10, 1_000_000),
            warn_pct = quota.warn_pct.coerceIn(10, 99),
            test_devices = quota.test_devices.filter { it.length in 6..64 }.take(20),
            // Same https/length guard as the update url.
            invite_url = quota.invite_url
                .takeIf { it.startsWith("https://") && it.length <= 200 } ?: "",
            // Play-store template, validated by InviteLink.
            invite_url_play = quota.invite_url_play
                .trim()
                .takeIf { InviteLink.validPlayTemplate(it) } ?: "",
            share_text = quota.share_text.take(600),
            coffee_url = quota.coffee_url
                .trim()
                .takeIf { it.startsWith("https://") && it.length <= 300 } ?: "",
        ),
    )
}

internal val AD_UNIT = Regex("^ca-app-pub-\\d{16}/\\d{10}$")
internal val AD_DOMAIN = Regex("^[a-z0-9]([a-z0-9-]*[a-z0-9])?(\\.[a-z0-9]([a-z0-9-]*[a-z0-9])?)+$")
internal val SHA256_HEX = Regex("^[0-9a-fA-F]{64}$")
// Ad-network domains routed around the tunnel while connected.
internal val DEFAULT_AD_DOMAINS = listOf("doubleclick.net", "googlesyndication.com", "googleadservices.com",
    "google-analytics.com", "app-measurement.com", "admob.com")

// The blocks typed JsonElement are decoded one by one, so a malformed block gives its defaults only.
private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }
private fun <T> decode(s: KSerializer<T>, e: JsonElement?): T? = e?.let { runCatching { json.decodeFromJsonElement(s, it) }.getOrNull() }

fun reserveCfg(c: RemoteConfig): ReserveCfg = decode(ReserveCfg.serializer(), c.reserve)?.sane() ?: ReserveCfg()
fun attestCfg(c: RemoteConfig): AttestCfg = decode(AttestCfg.serializer(), c.attest)?.sane() ?: AttestCfg()
fun reportCfg(c: RemoteConfig): ReportCfg = decode(ReportCfg.serializer(), c.report)?.sane() ?: ReportCfg()
fun apkLocale(c: RemoteConfig): String = (c.apk_locale as? JsonPrimitive)?.contentOrNull.orEmpty()

/** Promos with a title, for this version code (89) and up. */
fun promoList(c: RemoteConfig): List<PromoCfg> = (c.promos as? JsonArray).orEmpty()
    .mapNotNull { decode(PromoCfg.serializer(), it)?.sane() }.filter { it.title.isNotBlank() && it.min_code <= 89 }

/** The banner when the config holds an enabled one. */
fun bannerCfg(c: RemoteConfig): BannerCfg? = decode(BannerCfg.serializer(), c.banner as? JsonObject)?.sane()?.takeIf { it.enabled }

fun UpdateCfg.isNewer(): Boolean = latest_code > 89 && url.isNotBlank()

/** Listed standby endpoints with an id, an IPv4 address and a valid port, one per id. */
internal fun sleepers(cfg: ReserveCfg): List<RsvSleeper> = (cfg.sleep as? JsonArray).orEmpty()
    .mapNotNull { decode(RsvSleeper.serializer(), it) }
    .filter { it.id.isNotBlank() && ApiHosts.isIp(it.ip) && it.p in 1..65535 }.distinctBy { it.id }

/** IPs to drop from the reserve store. */
internal fun drops(cfg: ReserveCfg): List<String> = (cfg.drop as? JsonArray).orEmpty()
    .mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.filter(ApiHosts::isIp)
