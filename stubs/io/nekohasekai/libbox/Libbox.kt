// A stand-in for sing-box's libbox (io.nekohasekai.libbox, not served), for runs and tests here: only the members
// the app calls. It opens no TUN and carries nothing itself: start() dials the outbounds of its "proxy" group in
// order (TCP, 1.5 s each), selects the first that answers and fails when none does; while it runs, its status
// reports the device's byte counters (TrafficStats) since it started, the traffic a running tunnel would carry.
package io.nekohasekai.libbox

import android.net.TrafficStats
import java.net.InetSocketAddress
import java.net.Socket
import org.json.JSONObject

interface StringIterator { fun hasNext(): Boolean; fun next(): String? }
class Connections
class SystemProxyStatus

class StatusMessage(val trafficAvailable: Boolean, val uplinkTotal: Long, val downlinkTotal: Long)

class OutboundGroupItem(val tag: String?, val urlTestDelay: Int)
class OutboundGroupItemIterator(private val items: Iterator<OutboundGroupItem>) {
    fun hasNext() = items.hasNext(); fun next(): OutboundGroupItem? = items.next()
}
class OutboundGroup(val tag: String?, val selected: String?, private val list: List<OutboundGroupItem>) {
    val items get() = OutboundGroupItemIterator(list.iterator())
}
class OutboundGroupIterator(private val groups: Iterator<OutboundGroup>) {
    fun hasNext() = groups.hasNext(); fun next(): OutboundGroup? = groups.next()
}

interface CommandServerHandler {
    fun getSystemProxyStatus(): SystemProxyStatus
    fun postServiceClose()
    fun serviceReload()
    fun setSystemProxyEnabled(enabled: Boolean)
}

interface CommandClientHandler {
    fun connected()
    fun disconnected(message: String?)
    fun clearLogs()
    fun writeLogs(messageList: StringIterator?)
    fun writeStatus(message: StatusMessage?)
    fun writeGroups(message: OutboundGroupIterator?)
    fun initializeClashMode(modeList: StringIterator?, currentMode: String?)
    fun updateClashMode(newMode: String?)
    fun writeConnections(message: Connections?)
}

class CommandClientOptions { var command = 0; var statusInterval = 0L }

class BoxService internal constructor(config: String) {
    private val outbounds = JSONObject(config).getJSONArray("outbounds").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
    private val group = outbounds.first { it.optString("tag") == "proxy" }
    private val members = group.getJSONArray("outbounds").let { a -> (0 until a.length()).map { a.getString(it) } }
    @Volatile private var running = false
    @Volatile private var selected: String? = null
    private var tx0 = 0L; private var rx0 = 0L

    fun start() {
        selected = members.firstOrNull { tag ->
            val o = outbounds.first { it.optString("tag") == tag }
            runCatching { Socket().use { it.connect(InetSocketAddress(o.getString("server"), o.getInt("server_port")), 1500) } }.isSuccess
        } ?: throw java.io.IOException("no outbound of the proxy group answers")
        tx0 = TrafficStats.getTotalTxBytes(); rx0 = TrafficStats.getTotalRxBytes(); running = true
    }
    fun close() { running = false }

    internal fun status(): StatusMessage {
        val tx = TrafficStats.getTotalTxBytes(); val rx = TrafficStats.getTotalRxBytes()
        val ok = running && tx >= 0 && rx >= 0
        return StatusMessage(ok, if (ok) tx - tx0 else 0, if (ok) rx - rx0 else 0)
    }

    /**
     * Every item's delay is 0, as no URL test runs here.
     */
    internal fun groups() = listOf(OutboundGroup("proxy", selected, members.map { OutboundGroupItem(it, 0) }))
}

class CommandServer internal constructor(private val handler: CommandServerHandler) {
    @Volatile internal var service: BoxService? = null; private set
    @Volatile internal var started = false
    /**
     * Opens no socket, unlike libbox. Clients reach this server through Libbox.server, which holds
     * the last one created.
     */
    fun start() { started = true }
    fun setService(s: BoxService?) { service = s }
}

/** Connects to the command server; status (command 1) is written every statusInterval, groups (5) once. */
class CommandClient internal constructor(private val handler: CommandClientHandler, private val opts: CommandClientOptions) {
    @Volatile private var open = false

    fun connect() {
        val server = Libbox.server?.takeIf { it.started } ?: throw IllegalStateException("command server not started")
        open = true
        handler.connected()
        // Any command other than 5 is served as status, so a log or other command gets status
        // messages, unlike libbox.
        if (opts.command == 5) {
            handler.writeGroups(OutboundGroupIterator((server.service?.groups() ?: emptyList()).iterator()))
            return
        }
        while (open) {
            server.service?.let { handler.writeStatus(it.status()) }
            Thread.sleep(maxOf(opts.statusInterval / 1_000_000L, 10L))
        }
    }

    fun disconnect() {
        if (!open) return
        open = false
        handler.disconnected("closed")
    }
}

object Libbox {
    @Volatile internal var server: CommandServer? = null

    @JvmStatic fun newService(config: String): BoxService = BoxService(config)
    /**
     * maxLines is ignored, since this stub keeps no logs.
     */
    @JvmStatic fun newCommandServer(handler: CommandServerHandler, maxLines: Int) = CommandServer(handler).also { server = it }
    @JvmStatic fun newCommandClient(handler: CommandClientHandler, opts: CommandClientOptions) = CommandClient(handler, opts)
}
