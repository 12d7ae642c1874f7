/*
 * Publishes the wall-clock time immediately and then every 30 seconds until cancelled.
 */
package app.home

import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.delay

suspend fun TimeTicker(timeState: MutableLongState) {
    while (true) {
        timeState.longValue = System.currentTimeMillis()
        delay(30_000L)
    }
}
