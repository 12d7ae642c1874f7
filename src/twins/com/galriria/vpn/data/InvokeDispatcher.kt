/*
 * Wraps one of two static calls as a one-argument function, choosing which call by the methodId
 * fixed at construction.
 */
package com.galriria.vpn.data

import kotlin.jvm.internal.y_2

// Single-argument callback that picks its target by methodId.
class InvokeDispatcher(
    private val target: Any,
    private val methodId: Int
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        // Only methodId 0 takes the first call; any other value, negatives included, takes the
        // else branch, and a wrongly typed target or arg throws ClassCastException.
        return when (methodId) {
            0 -> ReferralRepository.netReport2.shouldRetry(target as y_2, arg as Throwable)
            else -> ReserveStore.failTimeIf(target as ReserveSleepFunction, arg as RsvSleeper)
        }
    }
}
