package app.home

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.galriria.vpn.core.LocaleManager
import com.galriria.vpn.data.ReferralRepository
import com.galriria.vpn.data.ReferralStatus
import com.galriria.vpn.data.RemoteConfig
import java.util.Locale

/**
 * extraArg is appended verbatim after the lang parameter, so it must be empty or start with '&'.
 */
class PremiumBuyAction(
    val remoteConfig: RemoteConfig,
    val context: Context,
    val referralState: MutableState<Any?>,
    val codeState: MutableState<Any?>,
    val buyVisible: MutableState<Any?>,
) : Function1<Any?, Any?> {
    override fun invoke(extraArg: Any?): Any? {
        val extra = extraArg as String
        val premium = this.remoteConfig.premium
        // The external page opens only off a Play install, with buy_in_apk set and isBlank false
        // for both the buy URL and the code. Otherwise the in-app buy UI shows.
        if (!ReferralRepository.isPlayInstall &&
            premium.buy_in_apk &&
            !premium.buy_url.isBlank() &&
            !(this.referralState.value as ReferralStatus).code.isBlank()
        ) {
            var lang = LocaleManager.current(this.context)
            if (lang.isBlank()) {
                lang = Locale.getDefault().toLanguageTag()
            }
            val normalized = lang.lowercase(Locale.ROOT)
            HomeScreenKt.openUrl(
                this.context,
                premium.buy_url + (if (premium.buy_url.contains('?')) "&" else "?") + "code=" + Uri.encode((this.referralState.value as ReferralStatus).code) + "&lang=" + Uri.encode(
                    normalized
                ) + extra
            )
        } else {
            // The code state is cleared before the buy UI becomes visible.
            this.codeState.value = null
            this.buyVisible.value = true
        }
        return Unit
    }
}
