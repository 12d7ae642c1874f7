/*
 * Against LocalServer, with the install made to look like one from the Play Store, loads the
 * config, runs Attestation with the server's nonce, and checks the result. The query must then
 * carry "&dt=", attestation must no longer be wanted, and the token must survive another config
 * load.
 */
package com.galriria.vpn.data

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttestationTest : LocalServer() {

    @Test
    fun aNonceBecomesADeviceTokenThatTheServerAccepts() {
        playInstall()
        onMain { SubscriptionRepository.load() }
        val cfg = attestCfg(RemoteConfigStore.current)
        assertTrue(onMain { Attestation.run(cfg) { true } })
        assertTrue(Attestation.query().startsWith("&dt="))
        assertFalse(Attestation.wanted(cfg))
        onMain { SubscriptionRepository.load() }
        assertTrue(Attestation.query().startsWith("&dt="))
    }
}
