package com.galriria.vpn.data

import java.io.IOException

// Carries the HTTP code and body of a failed response; 429 and 5xx count as
// transient (retryable), other codes as terminal.
internal class HttpStatusException(val code: Int, val body: String) : IOException("HTTP $code") {
    /**
     * Every code of 500 or above counts as retryable, even past 599.
     */
    val retryable get() = code == 429 || code >= 500
}
