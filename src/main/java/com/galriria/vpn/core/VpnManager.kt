package com.galriria.vpn.core

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.SystemClock
import android.util.Log
import androidx.core.content.ContextCompat
import com.galriria.vpn.App
import com.galriria.vpn.R
import com.galriria.vpn.data.RemoteConfigStore
import com.galriria.vpn.data.ReserveStore
import com.galriria.vpn.data.ServerConfig
import com.galriria.vpn.data.ServerLocation
import com.galriria.vpn.data.SubscriptionRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object VpnManager {

    enum class State { Disconnected, Connecting, Connected, Stopping }

    private val _state = MutableStateFlow(State.Disconnected)
    val state: StateFlow<State> = _state.asStateFlow()

    /** Last connection error, surfaced to the UI instead of silently disconnecting. */
    private val _lastError = MutableStateFlow<String?>(null)
    val lastError: StateFlow<String?> = _lastError.asStateFlow()

    private val _locations = MutableStateFlow<List<ServerLocation>>(emptyList())
    val locations: StateFlow<List<ServerLocation>> = _locations.asStateFlow()

    private val _selected = MutableStateFlow<ServerLocation?>(null)
    val selected: StateFlow<ServerLocation?> = _selected.asStateFlow()

    /**
     * "Automatic" = server is chosen automatically on connect.
     * The user can switch to Manual by picking a server in the location screen.
     */
    private val _auto = MutableStateFlow(true)
    val auto: StateFlow<Boolean> = _auto.asStateFlow()

    /** The user's region (upper-cased), used to order regional fronts. */
    @Volatile
    var region: String = ""
        private set

    /**
     * True while the active VPN session sends the ad domains directly instead of through the tunnel.
     * Cleared whenever the state becomes Disconnected.
     */
    @Volatile
    var adsDirect: Boolean = false

    /** SystemClock.elapsedRealtime when the tunnel reached Connected, for the live timer. */
    private val _connectedSince = MutableStateFlow<Long?>(null)
    val connectedSince: StateFlow<Long?> = _connectedSince.asStateFlow()

    /**
     * IO scope for connect-time work. Supervised so one failing job never cancels the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * These names are persisted on the device, so renaming any of them loses saved selections.
     */
    private const val PREFS = "galriria"
    private const val KEY_SELECTED = "selected_location_id"
    private const val KEY_AUTO = "auto_location"
    private const val KEY_PIN_TURBO = "pin_turbo"

    private val prefs: SharedPreferences
        get() = App.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * True when [location] may be used/shown in Automatic mode: free tier only, never the ir-3
     * entry, and not listed in the remote config's emergency auto_skip list.
     */
    private fun autoEligible(location: ServerLocation): Boolean =
        location.config.tier == "free" && location.config.id != "ir-3" &&
            location.config.id !in RemoteConfigStore.current.emergency.auto_skip

    /**
     * Distinct front locations a connection can fall back to when [current]'s front can't
     * be reached, taken from the auto-eligible [locations] (excluding [current]'s own id).
     *
     * For each front id, one config is collapsed from the variants sharing it via
     * [RemoteConfigStore.pick]. Front order is the shuffled set of ids, followed by the regional
     * [AutoLocation.orderFor] list, de-duplicated. At most [limit] candidates are returned.
     *
     * [skipFronts] is a set of front IPs (as returned by ReserveStore.ipFrontOf) not to re-offer.
     * A front with no IP is never added to the skip set, so it can still reappear.
     */
    fun fallbackCandidates(
        current: ServerLocation,
        limit: Int,
        skipFronts: Set<String> = emptySet(),
    ): List<ServerLocation> {
        val byId = locations.value
            .filter { it.config.id != current.config.id && autoEligible(it) }
            .groupBy { it.config.id }
        // Nothing eligible besides current leaves no fallback, whatever limit is.
        if (byId.isEmpty()) return emptyList()
        val ordered = (byId.keys.shuffled() + AutoLocation.orderFor(region))
            .distinct().filter { it in byId }
        if (skipFronts.isEmpty()) {
            // Nothing tried yet: the first `limit` fronts of the order are taken as they are.
            return ordered.take(limit).map { id -> RemoteConfigStore.pick(byId.getValue(id))!! }
        }
        // The skip set may cover any prefix of the order, so walk the full list and keep
        // only untried fronts.
        val out = mutableListOf<ServerLocation>()
        // Copied into a new set, so the add() calls below never touch the caller's skipFronts.
        val tried = HashSet(skipFronts)
        for (id in ordered) {
            if (out.size >= limit) break
            // A group that pick() collapses to nothing is skipped and does not count toward limit.
            val pick = RemoteConfigStore.pick(byId.getValue(id)) ?: continue
            val front = ReserveStore.ipFrontOf(pick.config)
            // front == null: never counted into the skip set, so it can reappear here.
            if (front != null && !tried.add(front)) continue // variant sharing an exhausted IP
            out += pick
        }
        return out
    }

    /** True when the user explicitly pinned a manual location (vs. an unset/auto fallback). */
    val userPinned: Boolean get() = prefs.contains(KEY_SELECTED)

    /**
     * True when the fallback may switch away from [location]: always when nothing is pinned,
     * otherwise only when [location] is not the ir-3 entry.
     */
    fun mayFallBackFrom(location: ServerLocation): Boolean =
        !userPinned || location.config.id != "ir-3"

    /**
     * The location the user explicitly pinned (manual mode), or null when
     * automatic/unpinned or the pinned id is no longer in [locations].
     */
    fun pinnedLocation(): ServerLocation? {
        val id = prefs.getString(KEY_SELECTED, null) ?: return null
        // Matches on the location id, while the fallback and visibility grouping use config.id.
        return _locations.value.firstOrNull { it.id == id }
    }

    /**
     * The front the streaming bridge should prefer: the user's pinned server when they chose
     * one, otherwise the location matching [activeId], otherwise the first visible front.
     */
    fun bridgeTarget(activeId: String): ServerLocation? =
        pinnedLocation()
            ?: _locations.value.firstOrNull { it.id == activeId }
            ?: visibleFronts().firstOrNull()?.second

    /**
     * Resolve the server to connect to before the service comes up. A user-pinned location
     * wins; otherwise the AUTO server is chosen by [AutoLocation] among auto-eligible locations.
     * Returns null if none could be chosen. Call from a suspend context.
     */
    suspend fun resolveStart(): ServerLocation? {
        val loc = pinnedLocation()
            ?: AutoLocation.pick(_locations.value.filter { autoEligible(it) }, region)
        // A null result leaves the previous selection untouched.
        if (loc != null) _selected.value = loc
        return loc
    }

    /**
     * Re-adopt the user's pin as the selection after [selectTransient] overwrote [selected].
     */
    fun restorePinned() {
        // Without a pin the transient selection stays as it is.
        pinnedLocation()?.let { _selected.value = it }
    }

    /** Pick a specific server -> manual mode. */
    fun select(location: ServerLocation, pinTurbo: Boolean = false) {
        _auto.value = false
        _selected.value = location
        prefs.edit()
            .putString(KEY_SELECTED, location.id)
            .putBoolean(KEY_AUTO, false)
            .putBoolean(KEY_PIN_TURBO, pinTurbo) // only deliberate turbo picks pin
            .apply()
    }

    /** Reset to Automatic mode - server is picked live on connect. */
    fun selectAuto() {
        _auto.value = true
        prefs.edit()
            .remove(KEY_SELECTED)
            .remove(KEY_PIN_TURBO)
            .putBoolean(KEY_AUTO, true)
            .apply()
    }

    /**
     * Show a server in the UI for this attempt without persisting it, so the saved pin
     * stays intact.
     */
    fun selectTransient(location: ServerLocation) {
        _selected.value = location
    }

    /** Set a user-facing connection error to display (cleared on the next start). */
    fun setError(message: String?) {
        _lastError.value = message
    }

    /** Loads the subscription (live, else the cache or the bundled list) into [locations]. */
    suspend fun loadLocations(context: Context) {
        SubscriptionRepository.load()
            .onSuccess { setServers(it.servers, it.region) }
            .onFailure { setError(LocaleManager.text(context, R.string.vpn_err_no_server, "No server available")) }
    }

    fun setServers(configs: List<ServerConfig>, region: String = "") {
        _locations.value = configs.flatMap { it.toLocations() }
        // A blank region keeps the previously stored value.
        if (region.isNotBlank()) this.region = region.uppercase()
        // Honor the saved mode. With no saved mode and no saved pin, default to Automatic.
        val wantAuto = prefs.getBoolean(KEY_AUTO, !prefs.contains(KEY_SELECTED))
        _auto.value = wantAuto
        // Keep whatever is currently selected if it still exists,
        // otherwise fall back to a sensible default.
        if (_auto.value) {
            // The match is by id, so a refreshed object replaces the old one. A selection whose id
            // disappeared becomes null.
            _selected.value = _selected.value?.let { s ->
                _locations.value.firstOrNull { it.id == s.id }
            }
            return
        }
        val current = _selected.value?.id ?: prefs.getString(KEY_SELECTED, null)
        if (prefs.getBoolean(KEY_PIN_TURBO, false)) { // only deliberate user turbo picks pin
            // Keep the turbo pin ONLY if that exact server is still present; otherwise
            // return to Automatic instead of pinning a server that is gone.
            if (_locations.value.none { it.id == prefs.getString(KEY_SELECTED, null) }) {
                selectAuto()
                // selectAuto() only changes mode and prefs, so the gone server is cleared from the
                // selection here.
                _selected.value = null
                return
            }
        }
        val pick = _locations.value.firstOrNull { it.id == current }
            ?: run {
                val eligible = _locations.value.filter { autoEligible(it) }
                // When no location is auto-eligible, any location may be chosen, so a manual-mode
                // refresh still selects something if locations exist.
                RemoteConfigStore.pick(eligible) ?: RemoteConfigStore.pick(_locations.value)
            }
        _selected.value = pick
    }

    fun setState(state: State) {
        // Connected starts the session timer, Disconnected clears it, every other
        // state keeps the current value.
        val next = when (state) {
            // Uses elapsedRealtime so the timer is unaffected by wall-clock changes and keeps
            // counting during deep sleep.
            State.Connected -> SystemClock.elapsedRealtime() // fresh session start
            State.Disconnected -> null // the session ended
            else -> _connectedSince.value // transient (incl. Stopping): keep the session timer
        }
        // The direct-routing flag belongs to the current session only.
        if (state == State.Disconnected) adsDirect = false
        _state.value = state
        _connectedSince.value = next
    }

    fun start(context: Context) {
        if (_locations.value.isEmpty()) {
            // Fails fast without starting the service, leaving state Disconnected with a visible
            // error.
            setError(LocaleManager.text(context, R.string.vpn_err_no_server, "No server available"))
            setState(State.Disconnected)
            return
        }
        // Clears any earlier error before the new attempt.
        setError(null)
        setState(State.Connecting)
        if (_auto.value) {
            // Pick off the main thread, then confirm on the main thread that the connect is
            // still wanted (a Stop during the pick must win).
            val appCtx = context.applicationContext
            scope.launch {
                // An exception thrown by pick() is treated the same as a null result.
                val picked = runCatching {
                    AutoLocation.pick(_locations.value, region)
                }.getOrNull()
                // pick() may fail or return null — fall back so Auto mode never silently no-ops.
                val chosen = picked
                    ?: _selected.value
                    ?: run {
                        val eligible = _locations.value.filter { autoEligible(it) }
                        RemoteConfigStore.pick(eligible) ?: RemoteConfigStore.pick(_locations.value)
                    }
                // The state check and launchService run on Main, so they are ordered against
                // stop() and setState() calls made from the UI.
                withContext(Dispatchers.Main) {
                    // Any state other than Connecting means a stop or a failure happened during
                    // the pick, so the picked server is dropped.
                    if (_state.value != State.Connecting) return@withContext // user stopped mid-pick
                    if (chosen == null) {
                        setError(LocaleManager.text(appCtx, R.string.vpn_err_no_server, "No server available"))
                        setState(State.Disconnected)
                        return@withContext
                    }
                    _selected.value = chosen
                    launchService(appCtx)
                }
            }
            return
        }
        // Manual mode: honor a pinned choice; if missing, fall back to the current selection,
        // an auto-eligible pick, or the first location.
        val pinned = pinnedLocation()
            ?: _selected.value
            ?: run { val eligible = _locations.value.filter { autoEligible(it) }; RemoteConfigStore.pick(eligible) ?: _locations.value.first() }
        _selected.value = pinned
        launchService(context)
    }

    private fun launchService(context: Context) {
        val intent = Intent(context, GalririaVpnService::class.java).setAction("com.galriria.vpn.START")
        // startForegroundService can throw; surface the error and reset the state
        // instead of crashing or staying in Connecting.
        runCatching { ContextCompat.startForegroundService(context, intent) }
            .onFailure {
                Log.e("VpnManager", "startForegroundService failed", it)
                setError(LocaleManager.text(context, R.string.vpn_err_service_launch, "Could not start the VPN service. Please try again."))
                // Resets to Disconnected so the UI does not stay in Connecting after the launch
                // fails.
                setState(State.Disconnected)
            }
    }

    fun stop(context: Context) {
        // Stopping is published before the STOP intent is sent. That way an Automatic pick still
        // running in start() fails its Connecting check and never launches the service.
        setState(State.Stopping)
        val intent = Intent(context, GalririaVpnService::class.java).setAction("com.galriria.vpn.STOP")
        context.startService(intent)
    }

    /** The Turbo exit picked among turbo-tier locations, or null when there is none. */
    fun turboLocation(): ServerLocation? =
        RemoteConfigStore.pick(_locations.value.filter { it.config.tier == "turbo" })

    /** The auto-eligible fronts, one location per distinct front IP, paired with that IP.
     *  Fronts without an IP are left out. Order is the front ids followed by the
     *  regional [AutoLocation.orderFor] list, de-duplicated. */
    fun visibleFronts(): List<Pair<String, ServerLocation>> {
        val eligible = _locations.value.filter { autoEligible(it) }
        val byId = eligible.groupBy { it.config.id }
        if (byId.isEmpty()) return emptyList()
        val ordered = (byId.keys + AutoLocation.orderFor(region)).distinct().filter { it in byId }
        val out = mutableListOf<Pair<String, ServerLocation>>()
        val seen = HashSet<String>() // dedup on the dialed IP
        for (id in ordered) {
            val f = byId.getValue(id).first()
            // Key + label by the dialed IP so fronts sharing a company stay distinct.
            val ip = ReserveStore.ipFrontOf(f.config) ?: continue
            if (seen.add(ip)) out += ip to f
        }
        return out
    }
}
