/*
 * Centres the turbo offer card in a full-width box, passing all four arguments straight through,
 * and adds a 12 dp gap below it.
 */
package app.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galriria.vpn.core.AdsManager

@Composable
internal fun TurboOfferItem(
    offer: AdsManager.TurboOffer,
    inviteTarget: Int,
    onOfferClick: () -> Unit,
    onInvite: () -> Unit,
) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        TurboOfferCard(offer, inviteTarget, onOfferClick, onInvite)
    }
    Spacer(modifier = Modifier.height(12.dp))
}
