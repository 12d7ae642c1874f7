/*
 * Builds the scrollable body of the premium sheet: a title with a "?" toggle for code-entry hints,
 * the premium expiry when premium is active, the VIP code block and the offers list in a
 * caller-chosen order, an optional referral button and support contacts. Its only own state is the
 * saveable info-card toggle. Purchase and VIP progress and results arrive as parameters, and the
 * other user actions go back through callbacks. As a ColumnScope extension it can only be called
 * inside a Column.
 */
package app.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galriria.vpn.R
import com.galriria.vpn.data.PlayBilling
import com.galriria.vpn.data.ReferralStatus
import com.galriria.vpn.data.VipResult
import java.util.Locale

@Composable
fun ColumnScope.PremiumSheetContent(
    referralStatus: ReferralStatus,
    vipBusy: Boolean,
    onVip: (String) -> Unit,
    vipResult: VipResult?,
    offers: List<PlayBilling.Offer>,
    purchasing: Boolean,
    purchaseResult: VipResult?,
    onOfferSelected: (PlayBilling.Offer) -> Unit,
    showReferral: Boolean,
    onReferral: () -> Unit,
    offersFirst: Boolean,
    telegramHandle: String,
    emailAddress: String,
    onTelegram: () -> Unit,
    onEmail: () -> Unit
) {
    // verticalScroll is applied before padding, so the padding lies inside the scrolled area and
    // scrolls with the content.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(start = 20.dp, end = 20.dp, bottom = 36.dp)
    ) {
        // rememberSaveable keeps the info card open or closed across configuration changes such as
        // rotation; it starts closed.
        var showInfo by rememberSaveable { mutableStateOf(false) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.promo_premium_title),
                modifier = Modifier.weight(1f),
                color = ThemeColors.text,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            // "?" button toggles the explanation card below the title
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .border(1.5.dp, ThemeColors.accent, CircleShape)
                    .clickable { showInfo = !showInfo },
                contentAlignment = Alignment.Center
            ) {
                Text("?", color = ThemeColors.accent, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            }
        }

        // The card sits between the title row and the rest, so opening it pushes everything below
        // it down inside the scrolling column.
        if (showInfo) {
            Spacer(Modifier.height(10.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(ThemeColors.accent.copy(alpha = 0.1f))
                    .border(1.dp, ThemeColors.accent.copy(alpha = 0.45f), RoundedCornerShape(14.dp))
                    .padding(14.dp)
            ) {
                Text(
                    stringResource(R.string.promo_enter_code),
                    color = ThemeColors.accent,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.height(6.dp))
                // The two hints are joined with a newline into one Text, so they share the 22.sp
                // line height.
                Text(
                    stringResource(R.string.promo_code_case_hint) + "\n" + stringResource(R.string.promo_code_format_hint),
                    color = ThemeColors.text,
                    fontSize = 14.sp,
                    lineHeight = 22.sp
                )
            }
        }

        // premiumNow is checked against the wall clock at composition time; nothing here
        // recomposes when the expiry passes, so the line only changes on the next recomposition.
        if (referralStatus.premiumNow(System.currentTimeMillis())) {
            Spacer(Modifier.height(12.dp))
            // Lifetime premium shows no date; otherwise premiumUntil is formatted with the first
            // configured locale, falling back to the JVM default when the locale list is empty.
            val expiry = if (referralStatus.premiumLifetime) {
                stringResource(R.string.promo_premium_active_lifetime)
            } else {
                val locale = LocalConfiguration.current.locales[0] ?: Locale.getDefault()
                stringResource(
                    R.string.promo_premium_active_until,
                    formatDate(referralStatus.premiumUntil, locale)
                )
            }
            Text(expiry, color = ThemeColors.accent, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }

        // Vip is a local composable, so both orderings below call VipCodeContent with the same
        // three arguments.
        @Composable
        fun Vip() {
            VipCodeContent(vipBusy, onVip, vipResult)
        }
        // offersFirst only swaps the order. The offers list gets purchaseResult and the purchasing
        // flag, while the VIP block gets vipResult, so the two show separate results.
        if (offersFirst) {
            PremiumOffersContent(offers, purchasing, purchaseResult, onOfferSelected)
            Vip()
        } else {
            Vip()
            PremiumOffersContent(offers, purchasing, purchaseResult, onOfferSelected)
        }

        // The referral button passes onReferral directly as its click handler and has no disabled
        // state.
        if (showReferral) {
            Spacer(Modifier.height(14.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .border(1.dp, ThemeColors.accent, RoundedCornerShape(14.dp))
                    .clickable(onClick = onReferral)
                    .padding(vertical = 13.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    stringResource(R.string.promo_referral_button),
                    color = ThemeColors.accent,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }

        // The contacts heading appears if either the handle or the email is non-blank. Each entry
        // then shows only when its own value is non-blank, so a whitespace-only value hides that
        // entry.
        if (telegramHandle.isNotBlank() || emailAddress.isNotBlank()) {
            Spacer(Modifier.height(22.dp))
            Text(stringResource(R.string.promo_support_contacts), color = ThemeColors.subText, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (telegramHandle.isNotBlank()) {
                    // The label adds the @ in front of the handle; onTelegram takes no argument,
                    // so the click carries no handle.
                    PromoScreens.ActionText("\u2708\uFE0F  Telegram  @$telegramHandle", onTelegram)
                }
                if (emailAddress.isNotBlank()) {
                    PromoScreens.ActionText("\u2709\uFE0F  $emailAddress", onEmail)
                }
            }
        }
    }
}
