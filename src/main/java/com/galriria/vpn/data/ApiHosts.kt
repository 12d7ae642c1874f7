/*
 * Builds the list of API endpoint URLs and tries them until one works. The base address is
 * rewritten onto built-in domains, mirrors, raw IPs and server-supplied hosts kept in shared
 * preferences, in the order chosen by hostOrder. Callers either walk that list one by one with
 * firstSuccessful or run staggered parallel attempts with raceFirst. Both record the winning host
 * as last_good, which variants moves to the front on later calls. remember stores the server's API
 * settings with validation and caps, and open checks certificates of raw-IP HTTPS connections
 * against certNames.
 */
package com.galriria.vpn.data

import android.os.SystemClock
import com.galriria.vpn.App
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object ApiHosts {

    private const val DIRECT_PRIMARY = "d.vpn.example"
    private const val DIRECT_SECONDARY = "sub.vpn.example"

    private val BUILTIN_MIRRORS = listOf("d.mirror-a.example", "d.mirror-b.example", "d.mirror-c.example", "d.mirror-d.example")
    private val BUILTIN_IPS = listOf("203.0.113.10", "203.0.113.20", "203.0.113.30")
    private val CERT_NAMES = listOf("d.vpn.example", "d.mirror-a.example", "d.mirror-c.example", "d.mirror-b.example", "d.mirror-d.example")

    private const val PREFS = "api_hosts"
    private val IPV4 = Regex("^\\d{1,3}(\\.\\d{1,3}){3}$")
    private val HOST = Regex("^[a-z0-9]([a-z0-9-]*[a-z0-9])?(\\.[a-z0-9]([a-z0-9-]*[a-z0-9])?)+$")

    private fun prefs() = App.instance.getSharedPreferences(PREFS, 0)
    fun isIp(h: String) = IPV4.matches(h)

    /**
     * Reads a comma-joined preference, trimming entries and dropping blanks, so " a.example,
     * ,b.example" gives [a.example, b.example], and a missing key gives an empty list.
     */
    private fun stored(key: String): List<String> =
        prefs().getString(key, "")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

    fun raceMs(): Long {
        val v = runCatching { prefs().getLong("race_ms", 0L) }.getOrDefault(0L)
        // Zero or negative means racing is off; positive values are clamped, so 200 becomes 500
        // and 60000 becomes 10000.
        return if (v > 0) v.coerceIn(500, 10_000) else 0
    }
    /**
     * Defaults to 3 parallel requests, clamped to 1..4.
     */
    fun raceMax() = (runCatching { prefs().getInt("race_max", 3) }.getOrDefault(3)).coerceIn(1, 4)

    // The API base: the system property galriria.api, else the built-in address.
    private fun base() = System.getProperty("galriria.api", "https://vpn.example/sub/SUBSCRIPTION_TOKEN")
    fun subscriptionUrls(): List<String> = variants(base())
    /**
     * Replaces every /sub/ segment of the base, then expands it over the same host list as
     * subscriptions.
     */
    fun referralBases(): List<String> = variants(base().replace("/sub/", "/ref/"))

    fun protectedHosts(): List<String> {
        // An unparseable base gives null, which listOfNotNull drops.
        val sub = runCatching { java.net.URL(base()).host }.getOrNull()
        val list = listOfNotNull(DIRECT_PRIMARY, DIRECT_SECONDARY, sub) + BUILTIN_MIRRORS + CERT_NAMES +
            stored("hosts") + stored("cert_names")
        // Lowercased, with IP literals removed and duplicates dropped, keeping the first
        // occurrence.
        return list.map { it.lowercase(Locale.ROOT) }.filter { !isIp(it) }.distinct()
    }

    fun <T> firstSuccessful(urls: List<String>, stopOn: (Throwable) -> Boolean = { false }, deadline: Long = 0, block: (String) -> T): T {
        var last: Throwable? = null
        for ((i, url) in urls.withIndex()) {
            // The deadline is checked only before the second and later attempts, so the first URL
            // is always tried; the last error is thrown in preference to the timeout.
            if (i > 0 && deadline > 0 && SystemClock.elapsedRealtime() > deadline) throw last ?: java.util.concurrent.TimeoutException("API deadline passed")
            try {
                val value = block(url)
                // Records the winning host for variants; a failed write is ignored.
                runCatching { prefs().edit().putString("last_good", java.net.URL(url).host).apply() }
                return value
            } catch (t: Throwable) {
                // stopOn lets the caller abort at once on errors that another host would not
                // change.
                if (stopOn(t)) throw t
                last = t
            }
        }
        throw last ?: IllegalStateException("no API endpoints configured")
    }

    // Starts requests one after another, staggered by staggerMs with at most maxInFlight running,
    // and returns the first success; connections of the other requests are disconnected.
    fun <T> raceFirst(
        urls: List<String>,
        staggerMs: Long,
        maxInFlight: Int,
        startUntil: Long = 0,
        clock: () -> Long = { SystemClock.elapsedRealtime() },
        block: (String, (HttpURLConnection) -> Unit) -> T,
    ): T {
        // done, live and won are shared with the worker threads; nextIndex, inFlight, deadline and
        // lastErr are touched only by the calling thread.
        if (urls.isEmpty()) throw IllegalStateException("no API endpoints configured")
        val cap = maxInFlight.coerceAtLeast(1)
        val done = LinkedBlockingQueue<Pair<Int, Result<T>>>()
        val live = ConcurrentHashMap<Int, HttpURLConnection>()
        val won = AtomicBoolean(false)

        var nextIndex = 0
        var inFlight = 0
        var deadline = 0L
        var lastErr: Throwable? = null

        fun start(now: Long) {
            val i = nextIndex++
            inFlight++
            deadline = now + staggerMs
            Thread({
                val r = runCatching {
                    // The callback registers the connection so a winner can cut it; a connection
                    // registered after the race is won is disconnected straight away.
                    block(urls[i]) { c ->
                        live[i] = c
                        if (won.get()) runCatching { c.disconnect() }
                    }
                }
                live.remove(i)
                done.put(i to r)
            }, "api-race").apply { isDaemon = true }.start()
        }

        try {
            start(clock())
            while (true) {
                val now = clock()
                // With nothing running, the loop either starts the next URL or throws the last
                // error when the URLs are used up or startUntil has passed.
                if (inFlight == 0) {
                    if (nextIndex >= urls.size || inFlight >= cap ||
                        (startUntil > 0 && now > startUntil)) throw lastErr ?: java.util.concurrent.TimeoutException(
                        "API deadline passed")
                    start(now)
                    continue
                }
                // While more starts are allowed, the loop waits only until the stagger deadline.
                // For example, with staggerMs 1000 and cap 3, URLs start at t=0, 1000 and 2000
                // unless a result arrives first.
                val pair = if (nextIndex < urls.size && inFlight < cap && (startUntil <= 0 || now <= startUntil)) {
                    if (now < deadline) done.poll(deadline - now, TimeUnit.MILLISECONDS)
                        ?: continue
                    else { start(now); continue }
                } else {
                    // With no more starts allowed, the loop waits in 30-second slices for a
                    // running request to finish.
                    done.poll(30_000, TimeUnit.MILLISECONDS) ?: continue
                }
                inFlight--
                val r = pair.second
                if (r.isFailure) {
                    lastErr = r.exceptionOrNull()
                    val now2 = clock()
                    // A failure frees a slot, so the next URL starts at once instead of waiting
                    // out the stagger.
                    if (nextIndex < urls.size && inFlight < cap && (startUntil <= 0 || now2 <= startUntil)) start(now2)
                    continue
                }
                // won is set before the sweep, so a worker that registers its connection
                // afterwards disconnects it itself.
                won.set(true)
                live.values.forEach { runCatching { it.disconnect() } }
                runCatching { prefs().edit().putString("last_good", java.net.URL(urls[pair.first]).host).apply() }
                return r.getOrThrow()
            }
        } finally {
            // This also runs when an exception is thrown, so connections registered later are
            // still cut; any results those threads post to done are never read.
            won.set(true)
        }
    }

    internal fun hostOrder(
        mainHost: String,
        serverHosts: List<String>,
        serverIps: List<String>,
        skip: List<String>,
        ipsFirst: Boolean,
        lastGood: String?,
    ): List<String> {
        // Built-in order is the primary direct host, then the base host, then the mirrors.
        val builtin = listOf(DIRECT_PRIMARY, mainHost) + BUILTIN_MIRRORS
        val ordered = if (ipsFirst)
            // In server order, the server's hosts and IPs come before every built-in entry.
            serverHosts + serverIps + builtin + listOf(DIRECT_SECONDARY) + BUILTIN_IPS
        else
            builtin + serverHosts + listOf(DIRECT_SECONDARY) + BUILTIN_IPS + serverIps
        val skipped = skip.map { it.lowercase() }.toSet()
        // Skip matching ignores case, and the base host is kept even when it is listed.
        val kept = ordered.distinct().filter { it.lowercase() == mainHost.lowercase() || it.lowercase() !in skipped }
        // last_good moves to the front only if it survived filtering, so kept [a,b,c] with
        // lastGood b gives [b,a,c], while null leaves the list unchanged.
        return if (lastGood !in kept) kept else listOf(lastGood!!) + kept.filter { it != lastGood }
    }

    private fun variants(primary: String): List<String> {
        // An unparseable base is returned as the only candidate.
        val original = runCatching { java.net.URL(primary) }.getOrNull() ?: return listOf(primary)
        // With the base set to another server, the built-in hosts and IPs are skipped too.
        val builtinSkip = if (System.getProperty("galriria.api") == null) emptyList()
            else listOf(DIRECT_PRIMARY, DIRECT_SECONDARY) + BUILTIN_MIRRORS + BUILTIN_IPS
        val hosts = hostOrder(original.host, stored("hosts"), stored("ips"), stored("skip") + builtinSkip,
            prefs().getString("order", "") == "server",
            prefs().getString("last_good", null))
        return hosts.map { java.net.URL(original.protocol, it, original.port, original.file).toString() }
    }

    /**
     * Requires at least one dot and lowercases before matching.
     */
    fun isHost(h: String) = h.length <= 253 && HOST.matches(h.lowercase())

    /**
     * Each list is validated, deduplicated and capped (hosts 8, ips 8, skip 16, cert names 8, cert
     * skip 16). order is normalized to server or builtin, and the race values are clamped the same
     * way raceMs and raceMax read them back.
     */
    fun remember(api: ApiCfg) {
        prefs().edit()
            .putString("hosts", api.hosts.filter(::isHost).distinct().take(8).joinToString(","))
            .putString("ips", api.ips.filter(::isIp).distinct().take(8).joinToString(","))
            .putString("skip", api.skip.filter { isHost(it) || isIp(it) }.distinct().take(16).joinToString(","))
            .putString("cert_names", api.cert_names.filter { isHost(it) && !isIp(it) }.distinct().take(8).joinToString(","))
            .putString("cert_skip", api.cert_skip.filter { isHost(it) && !isIp(it) }.distinct().take(16).joinToString(","))
            .putString("order", if (api.order == "server") "server" else "builtin")
            .putLong("race_ms", if (api.race_ms > 0) api.race_ms.coerceIn(500, 10_000) else 0)
            .putInt("race_max", api.race_max.coerceIn(1, 4))
            .apply()
    }

    // For HTTPS to a raw IP the certificate is accepted if it is valid for any known certificate name.
    @Throws(IOException::class)
    fun open(url: String): HttpURLConnection {
        val u = java.net.URL(url)
        val conn = u.openConnection() as HttpURLConnection
        // Only HTTPS to an IPv4 literal gets the custom verifier; if reading the names fails, the
        // built-in certificate names are used.
        if (conn is javax.net.ssl.HttpsURLConnection && isIp(u.host)) {
            val defaultVerifier = javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier()
            val names = runCatching { certNames(stored("cert_names"), stored("cert_skip")) }.getOrDefault(CERT_NAMES)
            // The requested host is ignored: the session passes when the default verifier accepts
            // it for any listed name, and an empty list rejects it.
            conn.hostnameVerifier = javax.net.ssl.HostnameVerifier { _, s ->
                names.isNotEmpty() && names.any { defaultVerifier.verify(it, s) }
            }
        }
        return conn
    }

    /**
     * Built-in names are combined with the extra names after trimming and lowercasing, and then
     * skip entries, blanks and duplicates are removed. Built-in names can be skipped too, so a
     * cert skip of ["D.MIRROR-A.EXAMPLE"] drops d.mirror-a.example.
     */
    internal fun certNames(extra: List<String>, certSkip: List<String>): List<String> {
        val skip = certSkip.map { it.trim().lowercase() }.toSet()
        return (CERT_NAMES + extra.map { it.trim().lowercase() })
            .filter { it.isNotEmpty() && it !in skip }
            .distinct()
    }
}
