package app.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.galriria.vpn.R
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/** A promo or coffee banner as drawn by PromoCard (built by buildPromoCard / buildCoffeeCard). */
data class PromoUi(
    val title: String,
    val text: String,
    val btn: String,
    val gradient: List<Color>,
    val background: Color,
    val textColor: Color,
    val buttonColors: List<Color>,
    val showIcon: Boolean,
    val methods: List<Pair<String, Color>> = emptyList(),
    val showTextCompact: Boolean = true,
)

/** A date in the given locale's medium style, e.g. "Mar 5, 2026". */
fun formatDate(millis: Long, locale: Locale): String =
    DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(Date(millis))

/** The reward of referral tier [tier] (numbered from 1): turbo, ad-free days, then a bonus. */
@Composable
fun tierRewardLabel(tier: Int, adfreeDays: Int): String = when (tier) {
    1 -> stringResource(R.string.tier_turbo)
    2 -> stringResource(R.string.tier_adfree, adfreeDays)
    else -> stringResource(R.string.tier_bonus)
}
