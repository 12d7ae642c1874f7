/*
 * Opens a promo or coffee link with the referral code filled in, or hands fixed plan parameters to
 * fallbackAction. A non-null PromoCfg comes first, then a non-blank coffee_url, and in all other
 * cases fallbackAction gets "&plan=1m&coffee=1". A URL without a "{code}" placeholder is opened
 * unchanged.
 */
package app.home

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.galriria.vpn.data.PromoCfg
import com.galriria.vpn.data.QuotaCfg
import com.galriria.vpn.data.ReferralStatus

class PromoAction(
    val context: Context,
    val fallbackAction: Function1<Any?, Any?>,
    val quotaState: MutableState<Any?>,
    val referralState: MutableState<Any?>,
) : Function1<Any?, Any?> {
    override fun invoke(promoCfg: Any?): Any? {
        // coffee_url is read even when a promo is given, so quotaState must hold a QuotaCfg on
        // every call.
        val coffeeUrl = (this.quotaState.value as QuotaCfg).coffee_url
        if (promoCfg != null) {
            // Both URLs go through replace with the "{code}" placeholder and the URL-encoded
            // referral code.
            HomeScreenKt.openUrl(
                this.context,
                (promoCfg as PromoCfg).url.replace(
                    "{code}",
                    Uri.encode((this.referralState.value as ReferralStatus).code)
                )
            )
        } else if (!coffeeUrl.isBlank()) {
            HomeScreenKt.openUrl(
                this.context,
                coffeeUrl.replace(
                    "{code}",
                    Uri.encode((this.referralState.value as ReferralStatus).code)
                )
            )
        } else {
            this.fallbackAction.invoke("&plan=1m&coffee=1")
        }
        return Unit
    }
}
