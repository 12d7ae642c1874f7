/*
 * Publishes the whole seconds elapsed since a start time until the coroutine is cancelled.
 */
package app.home

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun ElapsedTimer(startState: MutableState<Long?>, elapsedState: MutableState<Long?>) {
    // The start time is read only once. A missing start clears the elapsed value and ends the
    // call.
    val start: Long = startState.value ?: run {
        elapsedState.value = null
        return
    }

    while (true) {
        // Integer division truncates, so 2500 ms shows as 2.
        elapsedState.value = (android.os.SystemClock.elapsedRealtime() - start) / 1000
        delay(1_000L)
    }
}
