/*
 * A callback for MainActivity: kind 0 passes the cast value to handleAppUpdateState, and other
 * kinds buy the value as a PlayBilling Offer.
 */
package app.home

import com.galriria.vpn.data.PlayBilling
import com.galriria.vpn.ui.MainActivity

class ActivityActionHandler(
    val activity: MainActivity,
    val kind: Int
) : (Any) -> Unit {
    override fun invoke(value: Any) {
        when (kind) {
            0 -> activity.handleAppUpdateState(value as r3.a_2)
            else -> PlayBilling.buy(activity, value as PlayBilling.Offer)
        }
    }
}
