/*
 * Handles a pick or a text input by variant. Variant 0 selects a ServerLocation in VpnManager and
 * sets target to false. Variant 1 and all other values store Z4.l_2.C0 of the text with 40 or 300
 * into target.
 */
package app.home

import androidx.compose.runtime.MutableState
import com.galriria.vpn.core.VpnManager
import com.galriria.vpn.data.ServerLocation

class SelectionHandler(
    val target: MutableState<Any?>,
    val variant: Int
) : Function1<Any?, Any?> {
    override fun invoke(text: Any?): Any? {
        when (variant) {
            0 -> {
                val loc = text as ServerLocation
                VpnManager.select(loc)
                HomeScreenKt.assignBoolState(target, false)
            }

            1 -> {
                val str = text as String
                target.value = Z4.l_2.C0(40, str)
            }

            else -> {
                val input = text as String
                target.value = Z4.l_2.C0(300, input)
            }
        }
        return Unit
    }
}
