/*
 * Keeps one libbox command server bound to the current BoxService and reads from it through
 * command clients. attach() creates and starts the server once, rebinds it to each service, and
 * starts a single background status client whose handler writes the summed traffic totals into
 * total; detach() unbinds the service and resets total. carrier() opens a separate short-lived
 * client to pick the carrier of the "proxy" group via carrierOf. total is -1 whenever traffic is
 * unknown, and total and client are shared between callers and libbox callback threads.
 */
package com.galriria.vpn.core

import android.util.Log
import io.nekohasekai.libbox.BoxService
import io.nekohasekai.libbox.CommandClient
import io.nekohasekai.libbox.CommandClientHandler
import io.nekohasekai.libbox.CommandClientOptions
import io.nekohasekai.libbox.CommandServer
import io.nekohasekai.libbox.CommandServerHandler
import io.nekohasekai.libbox.Connections
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.OutboundGroupIterator
import io.nekohasekai.libbox.StatusMessage
import io.nekohasekai.libbox.StringIterator
import io.nekohasekai.libbox.SystemProxyStatus
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

object BoxTraffic {

    private const val TAG = "BoxTraffic"

    /**
     * Created on the first successful attach and kept afterwards; detach only clears its service,
     * so later attaches reuse it.
     */
    private var server: CommandServer? = null

    @Volatile
    private var client: CommandClient? = null

    private var stream: Thread? = null

    @Volatile
    var total: Long = -1L
        private set

    @Synchronized
    fun attach(service: BoxService) {
        // Reset first so a figure from a previous service is not reported before the new one sends
        // status.
        total = -1L
        try {
            // If creation or start throws, server stays null because the assignment runs after
            // start(), so the next attach retries and carrier() keeps returning null.
            val cs = server ?: Libbox.newCommandServer(ServerHandler, 16).also {
                it.start()
                server = it
            }
            cs.setService(service)
        } catch (t: Throwable) {
            Log.w(TAG, "command server unavailable", t)
            return
        }

        // The status stream is started once and feeds total until it disconnects; a thread still
        // connecting counts as started.
        if (client != null || stream?.isAlive == true) return

        // connect() runs off the caller's thread so attach, which holds the object lock, does not
        // wait for it.
        stream = Thread({
            startStatusStream()
        }, "box-traffic").also { it.start() }
    }

    /**
     * On any failure the client slot and total are cleared so the next attach can start a fresh
     * stream.
     */
    private fun startStatusStream() {
        try {
            val opts = CommandClientOptions()
            opts.command = 1
            opts.statusInterval = 1_000_000_000L
            val c = Libbox.newCommandClient(ClientHandler, opts)
            // Stored before connect so a later attach sees a stream and does not start another.
            client = c
            c.connect()
        } catch (t: Throwable) {
            Log.w(TAG, "status stream unavailable", t)
            client = null
            total = -1L
        }
    }

    @Synchronized
    fun detach() {
        // The status client is left running; only total and the server's service are reset, and
        // unbinding errors are swallowed so detach never throws.
        total = -1L
        try {
            server?.setService(null)
        } catch (_: Throwable) {
        }
    }

    // Carrier of the "proxy" group, read through a short-lived command client on its own
    // thread with a deadline; null means unknown, timed out or failed.
    fun carrier(timeoutMs: Long, toleranceMs: Int): String? {
        // Before any successful attach there is nothing to query, so no thread is started.
        if (server == null) return null
        return try {
            val latch = CountDownLatch(1)
            val result = AtomicReference<String?>(null)
            // Set once the wait ends so a connect() that returns late still disconnects its own
            // client.
            val abandoned = AtomicBoolean(false)
            val handler = object : CommandClientHandler {
                override fun writeGroups(iterator: OutboundGroupIterator?) {
                    try {
                        // Only the first group tagged proxy is examined; the latch is counted down
                        // only when a carrier is found, otherwise the caller waits for a
                        // disconnect or the deadline.
                        while (iterator?.hasNext() == true) {
                            val g = iterator.next() ?: continue
                            if (g.tag != "proxy") continue
                            val items = mutableListOf<Pair<String, Int>>()
                            val groupItems = g.items
                            while (groupItems?.hasNext() == true) {
                                val item = groupItems.next() ?: continue
                                // A missing tag becomes an empty string, which carrierOf skips as
                                // blank.
                                items += (item.tag ?: "") to item.urlTestDelay
                            }
                            carrierOf(g.selected, items, toleranceMs)?.let {
                                result.set(it)
                                latch.countDown()
                                return
                            }
                            return
                        }
                    } catch (_: Throwable) {
                    }
                }

                override fun connected() {}
                // Wakes the waiting caller early when the connection ends, leaving result null
                // unless a carrier was already set.
                override fun disconnected(message: String?) {
                    latch.countDown()
                }
                override fun clearLogs() {}
                override fun writeConnections(message: Connections?) {}
                override fun writeLogs(messageList: StringIterator?) {}
                override fun writeStatus(message: StatusMessage?) {}
                override fun initializeClashMode(modeList: StringIterator?, currentMode: String?) {}
                override fun updateClashMode(newMode: String?) {}
            }

            val opts = CommandClientOptions()
            opts.command = 5
            opts.statusInterval = 1_000_000_000L
            val client = Libbox.newCommandClient(handler, opts)
            // Daemon thread so a connect that never returns does not keep the process alive.
            Thread({
                try {
                    client.connect()
                } catch (_: Throwable) {
                    // A failed connect releases the caller at once instead of holding it for the
                    // full timeout.
                    latch.countDown()
                }
                if (abandoned.get()) {
                    try {
                        client.disconnect()
                    } catch (_: Throwable) {
                    }
                }
            }, "box-group").apply { isDaemon = true }.start()
            // Returns on a carrier, a disconnect, a connect failure or timeoutMs, whichever comes
            // first; a timeout is not reported separately, result simply stays null.
            latch.await(timeoutMs, TimeUnit.MILLISECONDS)
            abandoned.set(true)
            try {
                client.disconnect()
            } catch (_: Throwable) {
            }
            result.get()
        } catch (_: Throwable) {
            null
        }
    }

    object ClientHandler : CommandClientHandler {
        override fun connected() {}

        override fun disconnected(message: String?) {
            Log.i(TAG, "status stream closed: $message")
            // Clearing client lets the next attach start a new stream.
            client = null
            total = -1L
        }

        override fun writeStatus(message: StatusMessage?) {
            val s = message ?: return
            // Example: uplinkTotal 300 and downlinkTotal 700 give total 1000; trafficAvailable
            // false gives -1.
            total = if (s.trafficAvailable) s.uplinkTotal + s.downlinkTotal else -1L
        }

        override fun writeGroups(message: OutboundGroupIterator?) {}
        override fun clearLogs() {}
        override fun writeLogs(messageList: StringIterator?) {}
        override fun writeConnections(message: Connections?) {}
        override fun initializeClashMode(modeList: StringIterator?, currentMode: String?) {}
        override fun updateClashMode(newMode: String?) {}
    }

    object ServerHandler : CommandServerHandler {
        /**
         * Returns a default SystemProxyStatus; the other callbacks do nothing.
         */
        override fun getSystemProxyStatus(): SystemProxyStatus = SystemProxyStatus()
        override fun postServiceClose() {}
        override fun serviceReload() {}
        override fun setSystemProxyEnabled(enabled: Boolean) {}
    }
}
