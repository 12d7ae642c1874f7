package com.galriria.vpn.core

import android.os.SystemClock
import java.net.HttpURLConnection
import java.net.URL

/** Fetches [url], takes the first two characters of its "loc=" line and logs them
 *  as a route event ("none" if there is no such line, "err-..." on failure). */
internal fun routeCheck(url: String) {
    // Timing covers connect, read and parse, and is logged on failure too.
    val t0 = SystemClock.elapsedRealtime()
    val got = runCatching {
        (URL(url).openConnection() as HttpURLConnection).run {
            // Blocking I/O on the caller's thread, with 8 s for each timeout.
            connectTimeout = 8000; readTimeout = 8000; useCaches = false
            try {
                // E.g. a "loc= DE \n" line gives "DE".
                inputStream.bufferedReader().use { it.readText() }
                    .lineSequence().firstOrNull { it.startsWith("loc=") }
                    ?.substringAfter("loc=")?.trim()?.take(2) ?: "none"
            } finally {
                disconnect()
            }
        }
    }
        .getOrElse { e -> "err-" + e.javaClass.simpleName.take(24) }
    AdsManager.event(
        "route",
        "conn",
        SystemClock.elapsedRealtime() - t0,
        "loc="+got
    )
}
