package app.home

import android.content.Context
import android.net.Uri
import com.galriria.vpn.core.LocaleManager
import com.galriria.vpn.data.ReferralRepository
import com.galriria.vpn.data.ReferralStatus
import com.galriria.vpn.data.RemoteConfig
import java.util.Locale

/**
 * p1 is appended verbatim after the lang parameter, so it must be empty or start with '&'.
 */
class PremiumBuyAction(
    val remoteConfig: RemoteConfig,
    val context: Context,
    val referralState: O.a0_2<Any?>,
    val codeState: O.a0_2<Any?>,
    val buyVisible: O.a0_2<Any?>,
) : R4.c_2<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val extra = p1 as String
        val premium = this.remoteConfig.premium
        // The external page opens only off a Play install, with buy_in_apk set and m0 false for
        // both the buy URL and the code. Otherwise the in-app buy UI shows.
        if (!ReferralRepository.isPlayInstall &&
            premium.buy_in_apk &&
            !Z4.l_2.m0(premium.buy_url) &&
            !Z4.l_2.m0((this.referralState.value as ReferralStatus).code)
        ) {
            var lang = LocaleManager.current(this.context)
            if (Z4.l_2.m0(lang)) {
                lang = Locale.getDefault().toLanguageTag()
            }
            val normalized = lang.lowercase(Locale.ROOT)
            HomeScreenKt.openUrl(
                this.context,
                premium.buy_url + (if (Z4.l_2.c0(
                        premium.buy_url,
                        '?'
                    )
                ) "&" else "?") + "code=" + Uri.encode((this.referralState.value as ReferralStatus).code) + "&lang=" + Uri.encode(
                    normalized
                ) + extra
            )
        } else {
            // The code state is cleared before the buy UI becomes visible.
            this.codeState.value = null
            this.buyVisible.value = true
        }
        return E4.B_2.a
    }
}
