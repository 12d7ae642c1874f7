/*
 * Pure rules for attestation. They cover the backoff after a failed attempt by attempt count and
 * failure kind, a daily cap on attempts, and whether a token is added to a query.
 */
package com.galriria.vpn.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AttestPolicyTest {
    private val hour = 3_600_000L

    @Test
    fun backoffGrowsForTransientFailuresAndStaysWithinAWeek() {
        // Worked cases: the third transient failure with 60 gives 4 h, and the 30th with 1_440 is
        // capped at 7 days (168 h). A rejection with retryHours 1 and 120 gives 2 h, and a
        // rejection with 60 and the default gives 72 h.
        assertEquals(4 * hour, AttestPolicy.backoffMs(3, AttestPolicy.Fail.TRANSIENT, 60))
        assertEquals(7 * 24 * hour, AttestPolicy.backoffMs(30, AttestPolicy.Fail.TRANSIENT, 1_440))
        assertEquals(2 * hour, AttestPolicy.backoffMs(1, AttestPolicy.Fail.REJECTED, 120, retryHours = 1))
        assertEquals(72 * hour, AttestPolicy.backoffMs(1, AttestPolicy.Fail.REJECTED, 60))
    }

    @Test
    fun dailyCapRestartsOnANewDay() {
        // Ten attempts against a cap of 10 on the same day is at the cap, and nine is under.
        // countAttempt(9, 5, 10) gives (10, 1): the count starts again at one.
        assertFalse(AttestPolicy.underDailyCap(10, 3, 10, 3))
        assertTrue(AttestPolicy.underDailyCap(9, 3, 10, 3))
        assertEquals(Pair(10L, 1), AttestPolicy.countAttempt(9, 5, 10))
    }

    @Test
    fun queryCarriesOnlyAWellFormedTokenInsideItsGraceWindow() {
        val dt = "A".repeat(20) + "." + "B".repeat(20)
        // A token made of two 20-character parts joined by a dot is accepted at 1_500. The same
        // token is dropped when 5_184_000 ms have passed since 1_000, and a malformed token always
        // gives "".
        assertEquals("&dt=$dt", AttestPolicy.query(dt, 1_000, 1_500))
        assertEquals("", AttestPolicy.query(dt, 1_000, 1_000 + 5_184_000L))
        assertEquals("", AttestPolicy.query("not a token", 1_000, 1_500))
    }
}
