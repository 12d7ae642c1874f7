/*
 * Runs the VPN as an Android VpnService driven by start intents: the STOP action tears the session
 * down, and any other start connects to the selected location. connect builds a config with
 * ConfigBuilder, starts it through Libbox and probes it, stepping through a retry, failover and a
 * reserve race until one attempt works or all fail. online then starts the per-session jobs and
 * two watchers, and a watcher can rebuild the core by calling launchConnect again. stopVpn cancels
 * all of them and flushes the queued network events; the stopping flag, boxService and the job
 * fields are shared across these paths.
 */
package com.galriria.vpn.core

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import com.galriria.vpn.R
import com.galriria.vpn.data.ProbeCfg
import com.galriria.vpn.data.RemoteConfigStore
import com.galriria.vpn.data.ReserveStore
import com.galriria.vpn.data.ServerLocation
import com.galriria.vpn.data.SubscriptionRepository
import com.galriria.vpn.data.attestCfg
import com.galriria.vpn.data.reportCfg
import io.nekohasekai.libbox.BoxService
import io.nekohasekai.libbox.Libbox
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The VPN service: START connects to [VpnManager.selected] (falling back to other fronts, then to a reserve
 * route), STOP disconnects. While connected it counts quota, reports the connection, attests, refreshes the list
 * and watches the tunnel, rebuilding it when it stops answering.
 */
class GalririaVpnService : VpnService() {

    /** One connection result for the network report; fe/ft/tc/tp/pa/ph are its detail fields. */
    data class NetEvent(
        val at: Long, val loc: ServerLocation, val ep: String?, val ms: Long, val ok: Boolean, val via: String?,
        val cc: String, val auto: Boolean, val net: String,
        // first error, failed step, ms since the connect began, probe ms, failover hops, probe attempts
        val fe: String, val ft: String, val tc: Long, val tp: Long, val pa: Int, val ph: Int,
        val tries: Int = 0,
    ) {
        /** This event with the endpoint and route of the outbound that carried the traffic, when known. */
        fun carried(route: ConfigBuilder.Route?) = if (route == null) this else copy(ep = route.ep, via = route.via)
    }

    /** A reserve route that answered; [extra] tells the subscription fetch which edges carry it. */
    class ReserveHit(val edges: List<ConfigBuilder.ReserveEdge>) {
        /**
         * Example: two edges give "&rsv=" followed by both IPs joined with a comma.
         */
        val extra: String get() = "&rsv=" + edges.joinToString(",") { it.ip }
    }

    companion object {
        private const val NOTIFICATION_ID = 1
        /**
         * The queue lives in the companion, so it is shared by the whole process. Every access to
         * it holds its lock.
         */
        private const val QUEUE_MAX = 64
        private val queue = ArrayList<NetEvent>()

        fun enqueue(e: NetEvent) = requeue(listOf(e))

        /** Puts events (back) in the report queue, newest first; past [QUEUE_MAX] the oldest are dropped. */
        fun requeue(events: List<NetEvent>) = synchronized(queue) {
            queue += events
            queue.sortWith(NetEventAtDescending)
            // Trimming removes from the end of the sorted list. For example, 60 queued events plus
            // 10 requeued ones leave 64 after six removals.
            while (queue.size > QUEUE_MAX) queue.removeAt(queue.size - 1)
        }

        /**
         * The copy and the clear happen under one lock, so events enqueued during a flush wait for
         * the next flush.
         */
        private fun takeAll(): List<NetEvent> = synchronized(queue) { queue.toList().also { queue.clear() } }
    }

    /**
     * SupervisorJob stops one failing session job from cancelling the others or the scope. The IO
     * dispatcher suits the blocking probes and socket work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Notification texts use these strings, which are resolved once on first use.
     */
    val strings by lazy { LocaleManager.lockedStrings(this) }

    /**
     * Written by connect and closeCore and read by the watcher coroutines on other threads.
     */
    @Volatile var boxService: BoxService? = null
    @Volatile var onReserve: ReserveHit? = null
    var recoveryJob: Job? = null
    var liveWatchJob: Job? = null
    private var connectJob: Job? = null
    private var sessionJobs = listOf<Job>()
    private var routes: ConfigBuilder.Routes? = null
    /**
     * Holds the elapsed-realtime of the last rebuild and is shared by both watchers, so
     * min_rebuild_gap_s holds across them. 0 means no rebuild yet.
     */
    private var lastRebuild = 0L
    /**
     * Set by stopVpn to block re-entry and to end a failing connect loop.
     */
    @Volatile private var stopping = false

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "com.galriria.vpn.STOP") {
            stopVpn()
            return START_NOT_STICKY
        }
        // A new start clears the flag, so a session stopped earlier can connect again.
        stopping = false
        val loc = VpnManager.selected.value
        // The foreground notification goes up before any connect work. With no selected location,
        // the start ends at once through fail.
        startForeground(NOTIFICATION_ID, notification(connectingText(loc)))
        if (loc == null) fail() else launchConnect(loc, null)
        return START_NOT_STICKY
    }

    override fun onRevoke() = stopVpn()

    override fun onDestroy() {
        // Cancelling the scope ends the connect, session and watcher jobs before the core is
        // closed.
        scope.cancel()
        closeCore(boxService)
        super.onDestroy()
    }

    fun launchConnect(loc: ServerLocation, reserve: ReserveHit?) {
        // Only the newest connect job is kept, and that is the one stopVpn cancels.
        connectJob = scope.launch { connect(loc, reserve) }
    }

    /**
     * Tries [first], then, as the failover config allows, other fronts, then a reserve route; goes online with
     * the first whose core starts and whose probe answers, else ends with the no-server error.
     */
    private suspend fun connect(first: ServerLocation, reserve: ReserveHit?) {
        val rc = RemoteConfigStore.current
        val f = rc.failover
        val t0 = SystemClock.elapsedRealtime()
        var loc = first
        var hit = reserve
        var hops = 0
        var retried = false
        val triedIds = HashSet<String>()
        val skip = HashSet<String>()
        while (true) {
            val t = SystemClock.elapsedRealtime()
            var step = "core"
            // step tells the failure event which stage failed: core while building or starting the
            // core, and probe after that.
            val err = try {
                val (json, r) = ConfigBuilder.build(loc, hit, VpnManager.locations.value, rc)
                // The core starts on IO. routes, boxService and the traffic counter are set before
                // the probe, so a failed attempt can close this core and the watchers can see it.
                val box = withContext(Dispatchers.IO) { Libbox.newService(json).also { it.start() } }
                routes = r
                boxService = box
                BoxTraffic.attach(box)
                // settle_ms gives the new core time before the first probe.
                delay(rc.probe.settle_ms)
                step = "probe"
                if (probe(rc.probe)) null else IOException("probe failed")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                e
            }
            val ms = SystemClock.elapsedRealtime() - t
            if (err == null) {
                online(loc, hit, event(loc, true, ms, null, "", t0, hops))
                return
            }
            enqueue(event(loc, false, ms, err, step, t0, hops))
            closeCore(boxService)
            // A stop during the attempt ends the loop with no failover and no error.
            if (stopping) return
            triedIds += loc.config.id
            // The location's ReserveStore front, when it has one, goes into skip, which later
            // fallback picks are given.
            ReserveStore.ipFrontOf(loc.config)?.let(skip::add)
            // The next target is chosen in this order. A failed reserve attempt has no next front.
            // Otherwise the same location is retried once if retry_same is set. Otherwise an
            // untried fallback is taken if failover is enabled, hops is under max, total_budget_ms
            // is not spent and VpnManager allows it. Example with max 2 and retry_same: the first
            // try, the same location again, fallback one, fallback two, then the reserve race.
            val next = when {
                hit != null -> null
                f.retry_same && !retried -> loc.also { retried = true }
                f.enabled && hops < f.max && SystemClock.elapsedRealtime() - t0 < f.total_budget_ms && VpnManager.mayFallBackFrom(loc) ->
                    VpnManager.fallbackCandidates(loc, f.max, skip).firstOrNull { it.config.id !in triedIds }?.also { hops++ }
                else -> null
            }
            if (next == null) {
                // With no next front, the reserve edges are raced and the loop runs again on the
                // same location through the winning route. If the race finds nothing, or a reserve
                // attempt has just failed, connect ends in fail.
                hit = if (hit == null) reserveHit() else null
                if (hit == null) return fail()
            } else {
                loc = next
            }
            VpnManager.selectTransient(loc)
            updateNotification(connectingText(loc))
        }
    }

    /** Connected: state, notification, quota, the online report, attestation, refresh and the tunnel watch. */
    private fun online(loc: ServerLocation, hit: ReserveHit?, e: NetEvent) {
        val rc = RemoteConfigStore.current
        // Without a running core, nothing goes online.
        val box = boxService ?: return
        onReserve = hit
        // Jobs left over from an earlier session, such as one before a rebuild, are cancelled
        // before the new ones start.
        sessionJobs.forEach { it.cancel() }
        VpnManager.adsDirect = rc.ads.while_connected.let { it.enabled && it.direct }
        VpnManager.setState(VpnManager.State.Connected)
        updateNotification(loc.name)
        Quota.startCounting()
        val ac = attestCfg(rc)
        // The refresh period in ms is the reserve refresh_min on a reserve route, otherwise
        // while_connected_min. For example, 15 minutes gives 900000, and 0 launches no refresh
        // job.
        val everyMs = if (hit != null) ReserveStore.cfg().refresh_min * 60_000L else rc.refresh.while_connected_min * 60_000L
        sessionJobs = listOfNotNull(
            scope.launch {
                while (isActive) {
                    delay(1000)
                    // Quota is ticked once a second. When tick returns true, the over-quota prompt
                    // is raised and the session stops.
                    if (Quota.tick()) {
                        Quota.overPrompt.value = true
                        stopVpn()
                        break
                    }
                }
            },
            scope.launch { reportOnlineNow(rc.pool.tolerance_ms, box, e, loc, routes) },
            if (ac.enabled) scope.launch { ScheduleAttestBlock(ac, this@GalririaVpnService)() } else null,
            if (everyMs > 0) scope.launch { StartPeriodicRefreshBlock(rc.refresh.after_connect_s * 1000L, this@GalririaVpnService, everyMs, hit, loc)() } else null,
        )
        // recoveryJob probes checks times at interval_ms. liveWatchJob repeats every
        // watch_interval_s seconds with no practical end, and is off when that value is 0.
        recoveryJob = watch(loc, hit, rc.recovery.interval_ms, rc.recovery.checks)
        liveWatchJob = if (rc.recovery.watch_interval_s > 0) watch(loc, hit, rc.recovery.watch_interval_s * 1000L, Int.MAX_VALUE) else null
    }

    /** Probes the tunnel [times] times every [everyMs]; when it fails for rebuild_after_s, rebuilds the core. */
    private fun watch(loc: ServerLocation, hit: ReserveHit?, everyMs: Long, times: Int) = scope.launch {
        val rc = RemoteConfigStore.current.recovery
        var badSince = 0L
        repeat(times) {
            delay(everyMs)
            // A watcher ends quietly once the core is gone or the state has left Connected, for
            // example during a stop or another rebuild.
            if (boxService == null || VpnManager.state.value != VpnManager.State.Connected) return@launch
            // Having no network counts as fine, since a failed probe then says nothing about the
            // tunnel; any success also resets badSince.
            if (currentNetKind() == "none" || probe(RemoteConfigStore.current.probe)) {
                badSince = 0L
                return@repeat
            }
            val now = SystemClock.elapsedRealtime()
            if (badSince == 0L) badSince = now
            // A rebuild happens once failures have lasted rebuild_after_s and min_rebuild_gap_s
            // has passed since the last rebuild. Example: probing every 5 s with rebuild_after_s
            // 20, failures from 5 s to 25 s set badSince at 5 and rebuild at 25.
            if (now - badSince >= rc.rebuild_after_s * 1000L && (lastRebuild == 0L || now - lastRebuild >= rc.min_rebuild_gap_s * 1000L)) {
                lastRebuild = now
                VpnManager.setState(VpnManager.State.Connecting)
                updateNotification(connectingText(loc))
                // Cancelling both watchers includes this one. Nothing after this point suspends,
                // though, so the close and the reconnect still run before the return.
                recoveryJob?.cancel()
                liveWatchJob?.cancel()
                closeCore(boxService)
                launchConnect(loc, hit)
                return@launch
            }
        }
    }

    /** Probes through the tunnel: up to attempts tries, alternating url and url_alt, each cut at hard_ms. */
    private suspend fun probe(p: ProbeCfg): Boolean {
        // Zero attempts returns false without probing. For example, 3 attempts probe url, url_alt,
        // url.
        for (i in 0 until p.attempts) {
            if (i > 0) delay(p.gap_ms)
            val held = AtomicReference<HttpURLConnection?>(null)
            val run = scope.async { probeOnceRun(if (i % 2 == 0) p.url else p.url_alt, p.timeout_ms, held) }
            // The hard timer disconnects the held connection, which unblocks a stuck read, and
            // then cancels the run. With hard_ms 0, only the per-request timeout applies.
            val hard = if (p.hard_ms > 0) scope.launch { delay(p.hard_ms); held.get()?.disconnect(); run.cancel() } else null
            val ok = try {
                awaitProbeRun(run) == true
            } catch (e: Throwable) {
                // Only a run cut by the hard timer counts as a failed attempt; any other exception
                // leaves probe.
                if (!run.isCancelled) throw e
                false
            } finally {
                hard?.cancel()
            }
            if (ok) return true
        }
        return false
    }

    suspend fun probeOnce(target: String, timeout: Int, held: AtomicReference<HttpURLConnection?>): Boolean =
        withContext(Dispatchers.IO) {
            val c = URL(target).openConnection() as HttpURLConnection
            // The connection is published before any network call, so the hard timer in probe can
            // disconnect it.
            held.set(c)
            try {
                c.connectTimeout = timeout
                c.readTimeout = timeout
                // Redirects are not followed and only a 204 counts, so a page that redirects or
                // answers 200 fails the probe.
                c.instanceFollowRedirects = false
                c.responseCode == 204
            } catch (e: IOException) {
                false
            } finally {
                c.disconnect()
            }
        }

    /** Races the reserve edges (sleepers, then booked edges) in stages of race_max within budget_ms. */
    private suspend fun reserveHit(): ReserveHit? {
        // No race runs when reserve is off or when a race came up empty recently.
        if (!ReserveStore.enabled || ReserveStore.strandedRecently()) return null
        val rc = ReserveStore.cfg()
        val tpl = ReserveStore.template()
        // Sleepers are capped at sleep_max. Booked edges need the template, are capped at race_max
        // and use the template's port.
        val edges = ReserveStore.sleepers().take(rc.sleep_max).map { ConfigBuilder.ReserveEdge(it.ip, it.p, "sleeper", it.id, it) } +
            (if (tpl == null) emptyList() else ReserveStore.bookCandidates(emptySet()).take(rc.race_max).map { (ip, sid) -> ConfigBuilder.ReserveEdge(ip, tpl.port, "book", sid) })
        val hit = withTimeoutOrNull(rc.budget_ms) {
            // Example with race_max 3, four sleepers and three booked edges: the stages are three
            // sleepers, then the fourth sleeper with two booked edges, then the last booked edge.
            edges.chunked(rc.race_max.coerceAtLeast(1)).firstNotNullOfOrNull { chunk ->
                val oks = coroutineScope { reserveStageOks(chunk.map { it.ip to it.port }, this@GalririaVpnService, rc) }
                // oks is read by index, so it must hold one result per chunk edge in order. Every
                // raced sleeper's result is recorded.
                chunk.forEachIndexed { i, e -> if (e.kind == "sleeper") ReserveStore.markSleeper(e.id, oks[i]) }
                // The first stage with any working edge wins and keeps all of its working edges. A
                // stage where every edge failed moves on to the next stage.
                chunk.filterIndexed { i, _ -> oks[i] }.takeIf { it.isNotEmpty() }?.let(::ReserveHit)
            }
        }
        // A timeout, or no working edge at all, marks the reserve as stranded. A hit is recorded
        // with its first edge's kind and id plus all of its IPs.
        if (hit == null) ReserveStore.markStranded() else ReserveStore.recordRsv(hit.edges[0].kind, hit.edges.map { it.ip }, hit.edges[0].id)
        return hit
    }

    suspend fun tcpOk(ip: String, port: Int, timeoutMs: Int): Boolean = withContext(Dispatchers.IO) {
        // protect keeps this socket outside the tunnel. Success means the TCP connect finished
        // within timeoutMs, and any exception counts as a failure.
        runCatching { Socket().use { protect(it); it.connect(InetSocketAddress(ip, port), timeoutMs) } }.isSuccess
    }

    /**
     * Returns null unless bridging is on, a bridge target exists and that target's front is not in
     * skip.
     */
    fun bridgePick(activeId: String, skip: Set<String>): ServerLocation? =
        if (!ReserveStore.cfg().bridge) null else VpnManager.bridgeTarget(activeId)?.takeIf { frontOf(it) !in skip }

    fun frontOf(loc: ServerLocation): String? = ReserveStore.ipFrontOf(loc.config)

    /**
     * Passes the CDN edge IP only when the carrying route went via cdn, together with whether any
     * route was known.
     */
    fun noteNormalOnline(loc: ServerLocation, route: ConfigBuilder.Route?) =
        ReserveStore.noteNormalOnline(route?.takeIf { it.via == "cdn" }?.ep, loc.config.id, route != null)

    suspend fun refreshSubscription() {
        // getOrThrow rethrows a failed load, so the caller sees the error and the server list is
        // left unchanged.
        val sub = SubscriptionRepository.load().getOrThrow()
        VpnManager.setServers(sub.servers, sub.region)
    }

    /**
     * A null result leaves the server list as it was.
     */
    suspend fun refreshSubscriptionEx(deadlineMs: Long, extra: String): SubscriptionRepository.Loaded? =
        SubscriptionRepository.loadEx(deadlineMs, extra)?.also { VpnManager.setServers(it.sub.servers, it.sub.region) }

    suspend fun flushReports() {
        val batch = takeAll()
        // The detail flag comes from the report config that is current at flush time.
        if (batch.isNotEmpty()) flushReportBatch(batch, reportCfg(RemoteConfigStore.current).detail)
    }

    fun closeCore(svc: BoxService?) {
        if (svc == null) return
        BoxTraffic.detach()
        runCatching { svc.close() }
        // boxService is cleared only when it is still this same core, so closing an older core
        // does not drop a newer one. Errors from close are swallowed.
        if (boxService === svc) boxService = null
    }

    /** The default network's kind: "wifi", "cell", "eth", "other", or "none" when offline. */
    fun currentNetKind(): String {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, reads as none.
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return "none"
        // Transports are checked in this order, so a network with both Wi-Fi and cellular reports
        // wifi.
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cell"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "eth"
            else -> "other"
        }
    }

    /**
     * cc is the first non-empty telephony country, upper-cased, or empty when there is none. tc is
     * the time since the connect loop began, tp is this attempt's time, pa is the failover hops so
     * far, and ph is the configured probe attempts.
     */
    private fun event(loc: ServerLocation, ok: Boolean, ms: Long, err: Throwable?, step: String, t0: Long, hops: Int) = NetEvent(
        at = System.currentTimeMillis(), loc = loc, ep = null, ms = ms, ok = ok, via = null,
        cc = LocalCountry.telephony().first.firstOrNull { it.isNotEmpty() }.orEmpty().uppercase(),
        auto = VpnManager.auto.value, net = currentNetKind(),
        fe = err?.javaClass?.simpleName.orEmpty(), ft = step, tc = SystemClock.elapsedRealtime() - t0,
        tp = ms, pa = hops, ph = RemoteConfigStore.current.probe.attempts,
    )

    private fun fail() {
        // The error is set before stopping, so it is already in place while the state moves
        // through Stopping to Disconnected.
        VpnManager.setError(LocaleManager.text(this, R.string.vpn_err_no_server, "No server available"))
        stopVpn()
    }

    /** Stops the session: jobs, reports (flushed before or after the core closes, as configured), core, service. */
    private fun stopVpn() {
        // Repeated calls, such as a quota stop racing a revoke, do nothing after the first one.
        if (stopping) return
        stopping = true
        VpnManager.setState(VpnManager.State.Stopping)
        // Session and watcher jobs are cancelled right away. The connect job is cancelled inside
        // the launch below and run through StopVpnJoinBlock before the flush and the close.
        val connect = connectJob
        (sessionJobs + listOfNotNull(recoveryJob, liveWatchJob)).forEach { it.cancel() }
        scope.launch {
            if (connect != null) { connect.cancel(); StopVpnJoinBlock(connect)() }
            // Only the value before flushes ahead of closing the core; any other value flushes
            // after it.
            val before = reportCfg(RemoteConfigStore.current).flush == "before"
            if (before) awaitFlush(scope.launch { flushReports() })
            closeCore(boxService)
            if (!before) awaitFlush(scope.launch { flushReports() })
            onReserve = null
            // Runs after the core is closed and the reports are flushed, and before the state
            // becomes Disconnected.
            VpnManager.restorePinned()
            VpnManager.setState(VpnManager.State.Disconnected)
            // The foreground teardown runs last, on the main thread.
            withContext(Dispatchers.Main) { StopVpnForegroundBlock(this@GalririaVpnService)() }
        }
    }

    /**
     * With no location, the text is the plain connecting string. Otherwise the name follows after
     * a middle dot.
     */
    private fun connectingText(loc: ServerLocation?) =
        strings.getString(R.string.notif_connecting) + (loc?.let { " · " + it.name } ?: "")

    /**
     * Uses the low-importance channel created at app start. The notification is ongoing, and
     * tapping it opens the app's launch intent.
     */
    private fun notification(text: String) = NotificationCompat.Builder(this, "galriria_vpn")
        .setSmallIcon(R.drawable.ic_launcher)
        .setContentTitle(getString(R.string.app_name))
        .setContentText(text)
        .setOngoing(true)
        .setContentIntent(PendingIntent.getActivity(this, 0, packageManager.getLaunchIntentForPackage(packageName), PendingIntent.FLAG_IMMUTABLE))
        .build()

    /**
     * Uses the same id as the foreground notification, so this replaces its text.
     */
    fun updateNotification(text: String) =
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(NOTIFICATION_ID, notification(text))
}
