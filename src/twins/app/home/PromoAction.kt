package app.home

import android.content.Context
import android.net.Uri
import com.galriria.vpn.data.PromoCfg
import com.galriria.vpn.data.QuotaCfg
import com.galriria.vpn.data.ReferralStatus

/**
 * This tries the promo URL first, then the quota coffee URL, then fallbackAction. Only one of them
 * runs.
 */
class PromoAction(
    val context: Context,
    val fallbackAction: R4.c_2<Any?, Any?>,
    val quotaState: O.a0_2<Any?>,
    val referralState: O.a0_2<Any?>,
) : R4.c_2<Any?, Any?> {
    override fun invoke(promoCfg: Any?): Any? {
        val coffeeUrl = (this.quotaState.value as QuotaCfg).coffee_url
        if (promoCfg != null) {
            // Both URLs go through W with the "{code}" placeholder and the URL-encoded referral
            // code.
            HomeScreenKt.openUrl(
                this.context,
                Z4.s_2.W(
                    (promoCfg as PromoCfg).url,
                    "{code}",
                    Uri.encode((this.referralState.value as ReferralStatus).code)
                )
            )
        } else if (!Z4.l_2.m0(coffeeUrl)) {
            HomeScreenKt.openUrl(
                this.context,
                Z4.s_2.W(
                    coffeeUrl,
                    "{code}",
                    Uri.encode((this.referralState.value as ReferralStatus).code)
                )
            )
        } else {
            // The suffix begins with '&' so it can follow an existing query.
            this.fallbackAction.invoke("&plan=1m&coffee=1")
        }
        return E4.B_2.a
    }
}
