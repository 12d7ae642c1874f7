package com.galriria.vpn.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.galriria.vpn.App
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlin.math.max

/*
 * Zaxira holati ombori (SharedPreferences "reserve"): uxlovchilar kassasi, eslatma
 * kitobchasi, zaxira shablon va oxirgi rsv yo'li. Hamma ochiq metodlar xatoni yutadi.
 */
object ReserveStore {

    private const val PREFS = "reserve"
    private const val KEY = "s"
    private const val DAY_MS = 86_400_000L
    private const val TAG = "ReserveStore"

    /**
     * Unknown keys are ignored so a stored state with extra fields still decodes, and defaults are
     * encoded so every field is written to the saved JSON.
     */
    private val JSON = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /**
     * Every public reader and writer holds this monitor around its load-modify-save sequence, so
     * two callers cannot interleave and lose each other's update to cachedState.
     */
    private val lock = Any()
    // Xotiradagi nusxa — har safar SharedPreferences'ni qayta o'qimaymiz.
    private var cachedState: RsvState? = null

    // ---------- helperlar ----------

    /** Edge-front IP: cdn host IP bo'lishi va cdn.ips'ning birinchisi bo'lishi shart,
     *  aks holda null. */
    fun ipFrontOf(s: ServerConfig): String? {
        val e = s.cdn ?: return null
        if (!e.isUsable() || !ApiHosts.isIp(e.host)) return null
        // Only an IP host that is also the first entry of ips qualifies; the same IP listed
        // second, or a hostname host, returns null.
        return if (e.ips.firstOrNull() == e.host) e.host else null
    }

    // ---------- holat ----------

    private fun prefs(): SharedPreferences = App.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private fun now(): Long = System.currentTimeMillis()

    /**
     * The cached state is returned if present; otherwise the stored JSON is read once. A missing
     * key or a decode failure both give a default RsvState, and that result is cached too.
     */
    private fun load(): RsvState {
        cachedState?.let { return it }
        val st = runCatching { prefs().getString(KEY, null)?.let { JSON.decodeFromString(RsvState.serializer(), it) } }
            .getOrNull() ?: RsvState()
        cachedState = st
        return st
    }

    /**
     * The cache is set before writing, so a failed encode or commit still leaves this process
     * using the new state; commit writes synchronously.
     */
    private fun save(st: RsvState) {
        cachedState = st
        runCatching { prefs().edit().putString(KEY, JSON.encodeToString(RsvState.serializer(), st)).commit() }
    }

    /**
     * Example: with active_days 3, apply must have run less than 259,200,000 ms ago; a zero or
     * negative version or enabled=false also reads as off.
     */
    private fun isOn(st: RsvState): Boolean =
        st.on && st.cfg.v > 0 && st.cfg.enabled && now() - st.last_live < st.cfg.active_days * DAY_MS

    /** Oddiy ulanish ishlaganda: edge IP kitobchaga yoziladi, stranded belgisi tozalanadi. */
    fun noteNormalOnline(edge: String?, sid: String, ok: Boolean) {
        runCatching {
            synchronized(lock) {
                // The return leaves noteNormalOnline itself, because runCatching and synchronized
                // are inline.
                val st = load(); if (!isOn(st)) return
                var book = st.book
                if (ok && edge != null && ApiHosts.isIp(edge) && st.cfg.book > 0) {
                    val notSleeper = st.sl.none { it.ip == edge }     // uxlovchi IP'lari kitobchaga yozilmaydi
                    if (notSleeper) {
                        val now = now()
                        // The existing entry for this IP is reused, or a new one seen now is made.
                        // Its sid and ok are refreshed, it replaces the old entry, and the book is
                        // re-sorted by last success, then last sighting, and cut to cfg.book
                        // entries.
                        book = (book.firstOrNull { it.ip == edge }
                            ?: RsvBookEntry(edge, seen = now))
                            .copy(sid = sid, ok = now)
                            .let { e -> (book.filter { it.ip != edge } + e) }
                            .sortedWith(compareByDescending<RsvBookEntry> { it.ok }.thenByDescending { it.seen })
                            .take(st.cfg.book)
                    }
                }
                // Saving only on change avoids a disk write for every online notice while nothing
                // differs.
                if (book != st.book || st.stranded != 0L) save(st.copy(book = book, stranded = 0L))
            }
        }
    }

    // ---------- apply (ombor) ----------

    fun apply(cfg: ReserveCfg, sub: Subscription) {
        runCatching {
            // The check happens before the lock, so a zero or unknown version leaves stored state
            // untouched.
            if (cfg.v <= 0) return   // 0 yoki noma'lum — hech narsa
            synchronized(lock) {
                val old = load()
                // o'chirilgan rejim: ombor tozalanadi
                if (!cfg.enabled) {
                    // Writing only when the state differs from the default avoids rewriting on
                    // every repeated disabled config.
                    if (old != RsvState()) {
                        save(RsvState())
                        Log.i(TAG, "reserve off: store wiped")
                    }
                    return
                }

                val now = now()
                // clear bo'lsa eski holat tashlanadi
                var sl = if (cfg.clear) emptyList() else old.sl
                var book = if (cfg.clear) emptyList() else old.book
                var rsv = if (cfg.clear) null else old.rsv
                var stranded = if (cfg.clear) 0L else old.stranded

                val sc = if (cfg.clear) emptyList() else sleepers(cfg)
                // kesh: konfig o'zgarganda ham okAt/failAt stamplari saqlanadi
                if (sc.isNotEmpty()) {
                    val byId = sl.associateBy { it.id }
                    // Listed sleepers replace the stored ones by id, with got=now and okAt/failAt
                    // carried over; an empty list keeps old sleepers as they were.
                    sl = sc.map { c ->
                        val o = byId[c.id]
                        RsvSleeper(c.id, c.ip, c.p, c.k, c.pem, c.sni, now, o?.okAt ?: 0, o?.failAt ?: 0)
                    }
                }
                // drops ro'yxatidagi IP'lar kassadan ham, kitobchadan ham chiqariladi
                val drops = drops(cfg).toSet()
                if (drops.isNotEmpty()) {
                    sl = sl.filter { it.ip !in drops }
                    book = book.filter { it.ip !in drops }
                }
                // rsv kartochkasi: drops'dan o'tadi, bo'sh "old" yoki book_days'dan eskisi tashlanadi
                rsv = rsv?.let { r ->
                    val f = r.copy(ips = r.ips.filter { it !in drops })
                    // Example: with book_days 7, a card recorded 8 days ago is dropped even if its
                    // IPs remain. An "old" card whose every IP was in drops is dropped too.
                    if ((f.kind == "old" && f.ips.isEmpty()) || now - f.at >= cfg.book_days * DAY_MS) null else f
                }
                // zaxira shablon: obunadan, topilmasa eskisi qoladi
                val tpl = templateFrom(sub, now) ?: old.tpl
                // ttl_days'dan eski uxlovchilar chiqariladi
                val ttlMs = cfg.ttl_days * DAY_MS
                // Sleepers carried over from earlier applies keep their old got time and age out
                // here. Newly listed ones have got=now, so they survive unless ttl_days is zero or
                // less.
                sl = sl.filter { now - it.got < ttlMs }
                // kitobcha: obunadagi edge-front IP'lar (drops va kassadagilardan tashqari)
                val sleepIps = sl.map { it.ip }.toSet()
                if (cfg.book > 0 && !cfg.clear) {
                    val byIp = book.associateBy { it.ip }.toMutableMap()
                    for (s in sub.servers) {
                        val ip = ipFrontOf(s) ?: continue
                        if (ip in drops || ip in sleepIps) continue
                        // IPs still present in the subscription get seen=now and the current
                        // server id but keep their ok time; unseen IPs start from RsvBookEntry's
                        // defaults.
                        byIp[ip] = (byIp[ip] ?: RsvBookEntry(ip)).copy(sid = s.id, seen = now)
                    }
                    book = byIp.values.toList()
                }
                // book_days muddati: oxirgi muvaffaqiyat yoki ko'rinishdan hisoblanadi
                val bookTtlMs = cfg.book_days * DAY_MS
                book = book.filter {
                    // An entry expires book_days after the later of its last success and last
                    // sighting. An IP that has since become a sleeper is removed.
                    it.ip !in sleepIps && now - max(it.ok, it.seen) < bookTtlMs
                }
                    .sortedWith(compareByDescending<RsvBookEntry> { it.ok }.thenByDescending { it.seen })
                    .take(cfg.book)

                // last_live=now restarts the active_days window that isOn checks.
                save(
                    RsvState(
                        on = true,
                        last_live = now,
                        // xom ro'yxatlar sl/book'ga yoyilgan, saqlanmaydi
                        cfg = cfg.copy(cfg.v, cfg.enabled, cfg.clear, JsonArray(emptyList()), JsonArray(emptyList())),
                        sl = sl, book = book, tpl = tpl, rsv = rsv, stranded = stranded,
                    ),
                )
                // Only counts and the clear flag are logged, never IPs.
                Log.i(TAG, "reserve on: sleepers=${sl.size} book=${book.size} tpl=${if (tpl != null) 1 else 0}${if (cfg.clear) " (cleared)" else ""}")
            }
        }.onFailure { Log.w(TAG, "reserve apply failed (${it.javaClass.simpleName})") }
    }

    private fun templateFrom(sub: Subscription, now: Long): RsvTemplate? {
        // Servers whose id is in auto_skip are excluded from the template.
        val dead = sub.config.emergency.auto_skip
        val eligible = sub.servers
            .filter { it.tier == "free" && it.id != "ir-3" && it.id !in dead &&
                !it.uuid.isBlank() && !it.uuid.startsWith("REPLACE") && ipFrontOf(it) != null }
        // The first auto_order id matching an eligible server wins; otherwise the first eligible
        // server in subscription order. With none eligible, apply keeps the old template.
        val pick = sub.config.auto_order.firstNotNullOfOrNull { id -> eligible.firstOrNull { it.id == id } }
            ?: eligible.firstOrNull() ?: return null
        val e = pick.cdn ?: return null
        // A bad port or a path over 256 chars rejects the pick without trying another server, so
        // apply falls back to the previous template.
        if (e.port !in 1..65535 || e.path.length > 256) return null
        return RsvTemplate(pick.id, e.path, e.port, e.fingerprint.ifBlank { "chrome" }, pick.uuid, now)
    }

    // ---------- o'quvchilar ----------

    val enabled: Boolean
        get() = runCatching { synchronized(lock) { isOn(load()) } }.getOrDefault(false)

    fun cfg(): ReserveCfg = runCatching { synchronized(lock) { load().cfg } }.getOrDefault(ReserveCfg())

    fun sleepers(): List<SleeperCfg> = runCatching {
        synchronized(lock) {
            val st = load(); val now = now()
            // Recently failed means the last failure is newer than the last success and less than
            // a day old.
            val recentlyFailed: (RsvSleeper) -> Boolean = { e -> e.failAt > e.okAt && now - e.failAt < DAY_MS }
            // best is the sleeper with the latest success not followed by a failure; maxByOrNull
            // keeps the first on equal okAt.
            val best = st.sl.filter { it.okAt > 0L && it.okAt >= it.failAt }.maxByOrNull { it.okAt }?.id
            // eng so'nggi sog' uxlovchi birinchi, yaqinda yiqilganlar oxirida
            st.sl.sortedWith(
                compareBy<RsvSleeper>(
                    { if (it.id == best) 0 else if (recentlyFailed(it)) 2 else 1 },
                    { if (recentlyFailed(it)) it.failAt else 0L },
                ),
            ).map { SleeperCfg(it.id, it.ip, it.p, it.k, it.pem, it.sni) }
        }
    }.getOrDefault(emptyList())

    fun template(): RsvTemplate? = runCatching { synchronized(lock) { load().tpl } }.getOrNull()

    /** stick_min daqiqa ichida stranded belgilanganmi */
    fun strandedRecently(): Boolean = runCatching {
        synchronized(lock) {
            val st = load()
            val d = now() - st.stranded
            // Example: with stick_min 5, a mark 4 minutes old gives true and 6 minutes old gives
            // false. A mark dated in the future gives false via d >= 0.
            st.stranded > 0 && d >= 0 && d < st.cfg.stick_min * 60_000L
        }
    }.getOrDefault(false)

    fun lastRsv(): RsvRoute? = runCatching {
        synchronized(lock) {
            // Expiry here applies only on read; apply is what removes the stale card from storage.
            val st = load(); st.rsv?.takeIf { now() - it.at < st.cfg.book_days * DAY_MS }
        }
    }.getOrNull()

    // Kitobchadagi nomzodlar (ip, sid): exclude va kassadagilardan tashqari, muddati o'tmaganlari.
    fun bookCandidates(exclude: Set<String>) = try { synchronized(lock) {
        val st = load()
        // A book size of zero or less disables candidates even if entries are stored.
        if (st.cfg.book <= 0) emptyList() else {
            val now = now(); val bookTtlMs = st.cfg.book_days * DAY_MS
            val sleepIps = st.sl.map { it.ip }.toSet()
            // Expiry and ordering match apply but are rechecked here, since entries can age past
            // book_days between applies.
            st.book.filter { it.ip !in exclude && it.ip !in sleepIps &&
                now - max(it.ok, it.seen) < bookTtlMs }
                .sortedWith(compareByDescending<RsvBookEntry> { it.ok }.thenByDescending { it.seen })
                .map { Pair(it.ip, it.sid) }
        }
    } } catch (_: Throwable) { emptyList() }

    // ---------- yozuvchilar ----------

    /** Oxirgi rsv yo'lini yozadi (ko'pi bilan 8 ta IP). */
    fun recordRsv(kind: String, ips: List<String>, id: String) { try { synchronized(lock) {
        // Each call overwrites the previous card and keeps only the first 8 IPs.
        save(load().copy(rsv = RsvRoute(kind, ips.take(8), id, now())))
    } } catch (_: Throwable) {} }

    // Uxlovchi natijasi: alive bo'lsa okAt, aks holda failAt yangilanadi
    fun markSleeper(sid: String, alive: Boolean) { try { synchronized(lock) {
        // An unknown sleeper id returns without saving.
        val st = load(); if (st.sl.none { it.id == sid }) return
        val now = now()
        save(st.copy(sl = st.sl.map { if (it.id != sid) it else if (alive) it.copy(okAt = now) else it.copy(failAt = now) }))
    } } catch (_: Throwable) {} }

    /**
     * The mark stays until noteNormalOnline clears it while reserve is on, or until apply runs
     * with clear or the store is wiped.
     */
    fun markStranded() { try { synchronized(lock) { save(load().copy(stranded = now())) } } catch (_: Throwable) {} }
}
