/*
 * Pure checks of AdRules helpers. They cover the JSON fragment spliced into an ad event body, the
 * delay that moves a retry past a gate, and the yes/no rules for stuck loads, the turbo card and
 * rechecks.
 */
package com.galriria.vpn.core

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AdRulesTest {
    @Test
    fun detailGoesIntoTheEventBodyAsValidJson() {
        // A null detail gives an empty fragment, so a body with no detail stays valid JSON.
        assertEquals("", AdRules.detailJson(null))
        val d = AdRules.detail("com.google.android.gms.ads", "No fill: \"x\" {}", null, null, 2, true, false,
            VpnManager.State.Disconnected, false, true, null)
        // The fragment is appended after a first field, so it must carry its own leading
        // separator. Parsing the whole body proves that the quotes and braces in the message were
        // stripped, leaving "No fill: x ".
        val body = Json.parseToJsonElement("{\"v\":89" + AdRules.detailJson(d) + "}").jsonObject
        assertEquals("No fill: x ", body["msg"]!!.jsonPrimitive.content)
        assertEquals("2", body["rt"]!!.jsonPrimitive.content)
        // Absent values are left out as keys rather than written as nulls.
        assertFalse("cause" in body || "co" in body)
    }

    @Test
    fun retryAfterAShowLandsPastTheTenSecondGate() {
        // Worked cases: (250, 1_000, 5_000) gives 6_000, while (5_000, 1_000, 30_000) keeps 5_000.
        assertEquals(6_000L, AdRules.pastGateMs(250L, 1_000L, 5_000L))
        assertEquals(5_000L, AdRules.pastGateMs(5_000L, 1_000L, 30_000L))
    }

    @Test
    fun stuckLoadsAndTheTurboCard() {
        // With a limit of 30, a load started at 1_000 is stuck at 31_000 but not at 30_999, so the
        // boundary is inclusive. A limit of 0 never counts as stuck.
        assertTrue(AdRules.stuck(true, 1_000L, 31_000L, 30))
        assertFalse(AdRules.stuck(true, 1_000L, 30_999L, 30))
        assertFalse(AdRules.stuck(true, 0L, 999_999L, 0))
        assertFalse(AdRules.turboCardOk(true, true, false))
        assertFalse(AdRules.turboCardOk(false, false, true))
        assertTrue(AdRules.turboCardOk(false, true, true))
        assertFalse(AdRules.shouldRecheck(3, 2_000L, true, true))
        assertTrue(AdRules.shouldRecheck(3, 2_000L, true, false))
    }
}
