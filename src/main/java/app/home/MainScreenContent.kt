/*
 * Shows either an error banner or the home content, never both. The banner's retry clears
 * CrashReporter state and hides the banner. The home content gets callbacks that send connect and
 * disconnect through AdsManager first. A BrandHeader overlay is drawn on top while
 * AdsManager.cover is true.
 */
package app.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import app.dialog.ErrorBanner
import com.galriria.vpn.R
import com.galriria.vpn.core.AdsManager
import com.galriria.vpn.core.CrashReporter
import com.galriria.vpn.core.VpnManager
import com.galriria.vpn.data.PlayBilling
import com.galriria.vpn.ui.MainActivity

@Composable
internal fun MainScreenContent(
    errorMessage: String?,
    activity: MainActivity,
) {
    // The initial value is computed only on the first composition. If errorMessage later changes
    // from null to a message, the banner does not reopen. After retry, it stays hidden even though
    // errorMessage is unchanged.
    val showError = remember { mutableStateOf(errorMessage != null) }

    if (showError.value && errorMessage != null) {
        ErrorBanner(
            title = stringResource(R.string.couldnt_load_servers),
            message = errorMessage,
            onRetry = {
                CrashReporter.clear(activity)
                showError.value = false
            },
        )
    } else {
        Box(modifier = Modifier.fillMaxSize()) {
            // Wrapping the lambdas in remember(activity) keeps the same instances across
            // recompositions until the activity itself changes.
            HomeContent(
                remember(activity) { { AdsManager.beforeConnect(activity, activity::connect) } },
                remember(activity) { { AdsManager.beforeDisconnect(activity) { VpnManager.stop(activity) } } },
                activity::share,
                activity::copyLink,
                activity::onConnected,
                activity::watchTurboVideo,
                remember(activity) { { offer: PlayBilling.Offer -> PlayBilling.buy(activity, offer) } },
            )
            // BrandHeader comes after HomeContent in the Box, so it draws on top of it whenever
            // the collected value is true.
            val cover = AdsManager.cover.collectAsState()
            if (cover.value) {
                BrandHeader()
            }
        }
    }
}
