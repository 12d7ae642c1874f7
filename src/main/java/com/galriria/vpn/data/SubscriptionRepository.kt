package com.galriria.vpn.data

import android.os.SystemClock
import com.galriria.vpn.App
import com.galriria.vpn.R
import com.galriria.vpn.core.Quota
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import signing.Signatures

/** Loads the subscription from the network, with the cache and the bundled list as fallbacks. */
object SubscriptionRepository {

    private val json = Json {
        ignoreUnknownKeys = true     // tolerate newer server JSON fields
        coerceInputValues = true     // null enums → default instead of throwing
    }

    private val cacheLock = kotlin.Any()
    // Scope for the deadline-bounded fetch in loadEx.
    private val fetchScope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)

    class Loaded(val sub: Subscription, val live: Boolean)

    // Set once a load path has pushed a config (or found none); warmConfig then skips its cache paint.
    @Volatile
    private var configLoaded = false

    /** Fetches and decodes the subscription from one base URL. */
    private fun fetchFrom(
        base: String,
        deadlineMs: Long,
        extra: String,
        query: String? = null,
        onOpen: ((HttpURLConnection) -> Unit)? = null,
    ): Subscription {
        val url = URL(base + (query ?: subQuery(extra)))
        // With a deadline, both timeouts shrink to the time left (at least 1s).
        val remaining = if (deadlineMs > 0L) deadlineMs - SystemClock.elapsedRealtime() else 0L
        val conn = (ApiHosts.open(url.toString())).apply {
            if (deadlineMs > 0L) {
                // Example: with 2500ms left both timeouts are 2500ms. With 300ms left, or a
                // deadline already past, both are 1000ms.
                connectTimeout = min(6000L, remaining).coerceAtLeast(1000L).toInt()
                readTimeout = min(8000L, remaining).coerceAtLeast(1000L).toInt()
            } else {
                connectTimeout = 6000
                readTimeout = 8000
            }
            requestMethod = "GET"; setRequestProperty("Accept", "application/json")
        }
        try {
            onOpen?.invoke(conn)
            val code = conn.responseCode
            if (code !in 200..299) {
                // A 401 on a request that carried an attestation token drops the stored token.
                if (code == 401 && "&dt=" in (url.query ?: "")) {
                    runCatching { Attestation.forget() }
                }
                error("subscription HTTP $code from ${url.host}")
            }
            val text = conn.inputStream.bufferedReader().use { it.readText() }
            return json.decodeFromString(Subscription.serializer(), text)
        } finally {
            conn.disconnect()
        }
    }

    /** Races the hosts when racing is configured, otherwise tries them in turn. */
    private fun fetchRemote(deadlineAt: Long, extra: String): Subscription {
        val urls = ApiHosts.subscriptionUrls()
        val raceMs = ApiHosts.raceMs()
        if (raceMs > 0L && urls.size > 1) {
            val query = subQuery(extra)
            // The query is built once and shared, so every raced host gets the same query and
            // Quota and Attestation are read only once.
            return ApiHosts.raceFirst(urls, raceMs, ApiHosts.raceMax(), deadlineAt) { base: String, track: (HttpURLConnection) -> Unit ->
                fetchFrom(base, deadlineAt, extra, query, track)
            }
        }
        return ApiHosts.firstSuccessful(urls, deadline = deadlineAt) { base: String ->
            fetchFrom(base, deadlineAt, extra)
        }
    }

    suspend fun load(): Result<Subscription> = withContext(Dispatchers.IO) {
        // A deadline of 0 means each request uses the fixed 6s connect and 8s read timeouts.
        val remote = runCatching { fetchRemote(0L, DeviceLang.query()) }.mapCatching { s ->
            // A live answer that acceptLive rejects counts as a failure.
            if (!acceptLive(s)) error("empty server list")
            s
        }
        remote.onSuccess { writeCache(it) }         // live config refreshes the cache
        // Only when the live fetch failed: fall back to the cache, then to the bundled list.
        remote
            .recoverCatching { readCache() ?: readBundled() ?: throw it }
            .onSuccess { sub ->
                RemoteConfigStore.update(sub, remote.isSuccess)
                configLoaded = true
            }
    }

    /**
     * Loads the subscription, bounded by [deadlineMs] when it is positive, and falls back to the cache or
     * the bundled list. Null when none of them is available.
     */
    suspend fun loadEx(deadlineMs: Long = 0L, extra: String = ""): Loaded? = withContext(Dispatchers.IO) {
        val ex = DeviceLang.query() + extra
        val remote = if (deadlineMs <= 0L) {
            runCatching { fetchRemote(0L, ex) }.getOrNull()
        } else {
            val deadlineAt = android.os.SystemClock.elapsedRealtime() + deadlineMs
            // The fetch runs in its own scope so a timeout can abandon it.
            val d = fetchScope.async { runCatching { fetchRemote(deadlineAt, ex) } }
            // The outer wait allows 1.5s beyond the deadline because each request timeout is
            // floored at 1s. On timeout the fetch is cancelled and its result dropped, so the
            // cache or bundled list is used.
            val r = withTimeoutOrNull(deadlineMs + 1500L) { d.await() }
            if (r == null) d.cancel()
            r?.getOrNull()
        }

        // A live answer that acceptLive rejects is never written to the cache, so an empty list
        // cannot replace a good cached one.
        if (remote != null && acceptLive(remote)) {
            // Both side effects are best effort.
            runCatching { writeCache(remote) }
            runCatching { RemoteConfigStore.update(remote, true) }
            configLoaded = true
            return@withContext Loaded(remote, true)
        }
        val cached = readCache() ?: readBundled() ?: return@withContext null
        runCatching { RemoteConfigStore.update(cached) }
        configLoaded = true
        Loaded(cached, false)
    }

    /** Paints the cached config once, if no load has done so yet. */
    suspend fun warmConfig() {
        if (configLoaded) return
        withContext(Dispatchers.IO) {
            // Checked again on the IO thread because a load may have finished meanwhile.
            // configLoaded is set even with no cache, so later calls do nothing.
            if (!configLoaded) {
                val s = readCache()
                if (s != null) RemoteConfigStore.update(s)
            }
            configLoaded = true
        }
    }

    /** With the reserve enabled, a subscription without servers is not accepted. */
    private fun acceptLive(s: Subscription): Boolean =
        !ReserveStore.enabled || s.servers.isNotEmpty()

    /** Server list bundled with the app; null if it can't be read. */
    private fun readBundled(): Subscription? = runCatching {
        val raw = App.instance.resources.openRawResource(R.raw.v2ray_servers)
            .bufferedReader().use { it.readText() }
        json.decodeFromString(kotlinx.serialization.builtins.ListSerializer(ServerConfig.serializer()), raw)
            .let { Subscription(1, 0L, it) }   // bundled payload is a bare server list
    }.getOrNull()

    private val cacheFile get() = File(App.instance.filesDir, "subscription.json")
    private val cacheTmp get() = File(App.instance.filesDir, "subscription.json.tmp")

    private fun readCache(): Subscription? = runCatching {
        if (!cacheFile.exists()) null else json.decodeFromString(Subscription.serializer(), cacheFile.readText())   // corrupt cache reads as null
    }.getOrNull()

    /** Query string sent with every subscription request. */
    private fun subQuery(extra: String): String {
        val quotaPart = runCatching {
            // quota in MiB
            "&q=" + Quota.refresh() / 1048576L +
                (if (Quota.inChina()) "&cn=1" else "") +
                (if (Quota.applies()) "&qa=1" else "")
        }.getOrDefault("")
        val deviceId = ReferralRepository.deviceId
        val signature = Signatures.sign(deviceId)
        // An empty signature leaves out the sg parameter entirely.
        val sg = if (signature.length == 0) "" else "&sg=" + signature
        val attestation = runCatching { Attestation.query() }.getOrDefault("")
        // The extra parameters go last, after the device and quota parts.
        return "?d=" + deviceId + "&v=89" + sg + attestation + quotaPart + extra
    }

    /** Writes via a temp file and rename; falls back to a direct write. */
    private fun writeCache(s: Subscription) {
        val text = json.encodeToString(Subscription.serializer(), s)
        // The lock keeps writers from sharing the temp file at the same moment. Reads do not take
        // it.
        synchronized(cacheLock) {
            val tmp = cacheTmp
            val ok = runCatching {
                tmp.writeText(text)
                // renameTo reports failure as false rather than throwing. In that case the temp
                // file is removed and the cache is written directly.
                tmp.renameTo(cacheFile)
            }.getOrDefault(false)
            if (!ok) {
                runCatching { tmp.delete() }
                cacheFile.writeText(text)
            }
        }
    }

    /** Cache-only read (never touches the network). */
    suspend fun cached(): Subscription? = withContext(Dispatchers.IO) { readCache() }
}
