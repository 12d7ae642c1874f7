/*
 * Attaching the same libbox service twice in quick succession must leave exactly one live thread
 * named "box-traffic". The 500 ms sleep gives any second thread time to appear.
 */
package com.galriria.vpn.core

import io.nekohasekai.libbox.Libbox
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BoxTrafficTest {
    @Test
    fun twoQuickAttachesStartOneStatusStream() {
        val box = Libbox.newService("""{"outbounds":[{"tag":"proxy","outbounds":[]}]}""")
        BoxTraffic.attach(box)
        BoxTraffic.attach(box)
        Thread.sleep(500)
        assertEquals(1, Thread.getAllStackTraces().keys.count { it.name == "box-traffic" && it.isAlive })
    }
}
