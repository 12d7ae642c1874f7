/*
 * Renders the purchasable premium offers as tappable rows, then either a progress line while a
 * purchase runs or a message for the last purchase result. Taps are reported through
 * onOfferSelected and are ignored while processing is true. The caller owns the purchase state and
 * passes it back in on each recomposition.
 */
package app.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galriria.vpn.R
import com.galriria.vpn.data.PlayBilling
import com.galriria.vpn.data.VipResult

@Composable
fun PremiumOffersContent(
    offers: List<PlayBilling.Offer>,
    processing: Boolean,
    purchaseResult: VipResult?,
    onOfferSelected: (PlayBilling.Offer) -> Unit
) {
    // With no offers nothing is drawn at all, not even the heading or a pending result message.
    if (offers.isEmpty()) return
    Spacer(Modifier.height(18.dp))
    Text(
        stringResource(R.string.promo_buy),
        color = ThemeColors.text,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold
    )
    Spacer(Modifier.height(6.dp))
    offers.forEach { offer ->
        // The yearly plan is drawn as the highlighted offer
        val highlight = offer.productId == "premium_1y"
        // clickable comes before the inner padding, so the whole card area takes taps; while
        // processing is true the rows still draw but ignore taps.
        Row(
            modifier = Modifier
                .padding(vertical = 4.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(if (highlight) ThemeColors.accent.copy(alpha = 0.16f) else ThemeColors.card)
                .border(1.dp, ThemeColors.accent.copy(alpha = if (highlight) 0.9f else 0.35f), RoundedCornerShape(14.dp))
                .clickable(enabled = !processing) { onOfferSelected(offer) }
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Any product id other than the monthly and yearly ones gets the lifetime title, so an
            // unknown id is also labelled as lifetime.
            val title = when (offer.productId) {
                "premium_1m" -> stringResource(R.string.promo_offer_1m)
                "premium_1y" -> stringResource(R.string.promo_offer_1y)
                else -> stringResource(R.string.promo_offer_lifetime)
            }
            // weight(1f) gives the title the free width, which pushes the price to the right edge
            // of the row.
            Text(
                title,
                modifier = Modifier.weight(1f),
                color = ThemeColors.text,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(offer.price, color = ThemeColors.accent, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
    // The progress line takes precedence, so an earlier purchaseResult stays hidden while
    // processing is true.
    if (processing) {
        Spacer(Modifier.height(8.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = ThemeColors.accent,
                strokeWidth = 2.dp
            )
            Text(stringResource(R.string.promo_processing), color = ThemeColors.subText, fontSize = 13.sp)
        }
    } else if (purchaseResult != null) {
        Spacer(Modifier.height(8.dp))
        // A success message comes from PromoScreens.resultMessage; a failure shows the network
        // text only when error equals "network", and any other error value gets the generic text.
        val msg = when {
            purchaseResult.ok -> PromoScreens.resultMessage(purchaseResult)
            purchaseResult.error == "network" -> stringResource(R.string.promo_error_network)
            else -> stringResource(R.string.promo_error_generic)
        }
        Text(msg, color = if (purchaseResult.ok) ThemeColors.success else ThemeColors.error, fontSize = 13.sp)
    }
}
