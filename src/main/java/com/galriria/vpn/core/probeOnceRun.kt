/*
 * Exposes the service's probeOnce as an extension, passing target, timeout and connection holder
 * through unchanged.
 */
package com.galriria.vpn.core

import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicReference

internal suspend fun GalririaVpnService.probeOnceRun(
    target: String,
    timeout: Int,
    held: AtomicReference<HttpURLConnection?>
): Boolean = probeOnce(target, timeout, held)
