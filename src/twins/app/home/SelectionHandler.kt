package app.home

import com.galriria.vpn.core.VpnManager
import com.galriria.vpn.data.ServerLocation

class SelectionHandler(
    val target: O.a0_2<Any?>,
    val variant: Int
) : R4.c_2<Any?, Any?> {
    /**
     * Variant 0 selects the server and sets target to false. Variant 1 stores the text via C0 with
     * limit 40, and any other variant uses limit 300.
     */
    override fun invoke(p1: Any?): Any? {
        val text = p1
        when (variant) {
            0 -> {
                val loc = text as ServerLocation
                VpnManager.select(loc)
                HomeScreenKt.assignBoolState(target, false)
            }

            1 -> {
                val str = text as String
                val limit = 40
                target.value = Z4.l_2.C0(limit, str)
            }

            else -> {
                val input = text as String
                val limit = 300
                target.value = Z4.l_2.C0(limit, input)
            }
        }
        return E4.B_2.a
    }
}
