/*
 * Builds the premium bottom sheet and its VIP key entry. PremiumSheet opens a fully expanded modal
 * sheet and passes every argument on to PremiumSheetContent. VipCodeContent keeps the typed key in
 * saved state and enables its button once the key has enough letters or digits. It then shows the
 * outcome through PromoScreens.resultMessage, which turns a VipResult into a localized line.
 * buyUrl appends the referral code, the language and optional extras to the web purchase address.
 */
package app.home

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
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
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galriria.vpn.R
import com.galriria.vpn.core.LocaleManager
import com.galriria.vpn.data.PlayBilling
import com.galriria.vpn.data.ReferralStatus
import com.galriria.vpn.data.VipResult
import java.util.Locale

/** The premium sheet: store offers, VIP key, web purchase and support contacts (PromoScreens.PromoCard). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PremiumSheet(
    status: ReferralStatus,
    vipBusy: Boolean,
    vipResult: VipResult?,
    telegram: String,
    email: String,
    showBuy: Boolean,
    playInstall: Boolean,
    offers: List<PlayBilling.Offer>,
    purchasing: Boolean,
    purchaseResult: VipResult?,
    onOffer: (PlayBilling.Offer) -> Unit,
    onVip: (String) -> Unit,
    onBuy: () -> Unit,
    onTelegram: () -> Unit,
    onEmail: () -> Unit,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded opens the sheet at full height with no half-height stop. Swiping it
    // away or tapping outside calls onDismiss, and the caller must then stop composing the sheet.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = ThemeColors.surface,
    ) {
        // The arguments are passed by position, in an order that differs from PremiumSheet's own
        // parameter list.
        PremiumSheetContent(
            status, vipBusy, onVip, vipResult, offers, purchasing, purchaseResult, onOffer,
            showBuy, onBuy, playInstall, telegram, email, onTelegram, onEmail,
        )
    }
}

/** VIP key field and button; the button needs 12 letters or digits and shows a spinner while busy. */
@Composable
fun VipCodeContent(busy: Boolean, onVip: (String) -> Unit, result: VipResult?) {
    Spacer(Modifier.height(16.dp))
    // rememberSaveable keeps the typed key across a configuration change such as a rotation.
    var code by rememberSaveable { mutableStateOf("") }
    // Longer input is cut, so a 50-character paste keeps its first 40 characters.
    OutlinedTextField(
        value = code,
        onValueChange = { code = it.take(40) },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text("SKY-XXXX-XXXX-XXXX", color = ThemeColors.subText) },
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = ThemeColors.text,
            unfocusedTextColor = ThemeColors.text,
            cursorColor = ThemeColors.accent,
            focusedBorderColor = ThemeColors.accent,
            unfocusedBorderColor = ThemeColors.surfaceSelected,
        ),
    )
    Spacer(Modifier.height(10.dp))
    // Separators don't count: "ABCD-EFGH-IJKL" has 12 letters or digits.
    val enabled = !busy && code.count { it.isLetterOrDigit() } >= 12
    // onVip gets the key exactly as typed, separators included. Characters capitalization only
    // asks the keyboard for capitals. While disabled, the box ignores taps and shows the accent at
    // 40% alpha.
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (enabled) ThemeColors.accent else ThemeColors.accent.copy(alpha = 0.4f))
            .clickable(enabled = enabled) { onVip(code) }
            .padding(vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        // busy also disables the box, so the spinner stands in for the label while a second tap
        // cannot fire.
        if (busy) {
            CircularProgressIndicator(Modifier.size(20.dp), color = ThemeColors.onAccent, strokeWidth = 2.dp)
        } else {
            Text(
                stringResource(R.string.vip_activate),
                color = ThemeColors.onAccent, fontSize = 15.sp, fontWeight = FontWeight.Bold,
            )
        }
    }
    // An earlier result stays hidden during a new attempt, so a stale message does not show beside
    // the spinner.
    if (result != null && !busy) {
        Spacer(Modifier.height(8.dp))
        Text(
            PromoScreens.resultMessage(result),
            color = if (result.ok) ThemeColors.success else ThemeColors.error,
            fontSize = 13.sp,
        )
    }
}

object PromoScreens {
    /** A tappable line of text (a support contact). */
    @Composable
    fun ActionText(text: String, onClick: () -> Unit) {
        // clickable comes before padding, so the padded area around the text also takes taps.
        Text(
            text,
            Modifier.clickable(onClick = onClick).padding(vertical = 4.dp),
            color = ThemeColors.accent, fontSize = 14.sp,
        )
    }

    /** What a VIP key or store purchase gave: premium until a date or for life, or why it failed. */
    @Composable
    fun resultMessage(result: VipResult): String = when {
        // The lifetime case is tested first, so a lifetime result never shows an end date.
        result.ok && result.lifetime -> stringResource(R.string.promo_premium_active_lifetime)
        // The date uses the first locale of the current configuration, and the device default when
        // that is missing.
        result.ok -> stringResource(
            R.string.promo_premium_active_until,
            formatDate(result.expiresAt, LocalConfiguration.current.locales[0] ?: Locale.getDefault()),
        )
        // Only the "network" error has its own message. Any other failure, including a null error,
        // gets the generic one.
        result.error == "network" -> stringResource(R.string.promo_error_network)
        else -> stringResource(R.string.promo_error_generic)
    }
}

/** The web buy page with the referral code and the app language, then [extra] (PremiumBuyAction). */
fun buyUrl(context: Context, buyUrl: String, code: String, extra: String = ""): String {
    // This uses the app's chosen language, or the device default when that is blank, in lower
    // case, so "pt-BR" becomes "pt-br".
    val lang = LocaleManager.current(context).ifBlank { Locale.getDefault().toLanguageTag() }.lowercase(Locale.ROOT)
    // A base with no '?' gets "?code=AB12&lang=en" appended, and one that already has a query gets
    // "&code=…" instead. extra is appended unencoded, so it must start with "&", as
    // "&plan=1m&coffee=1" does.
    return buyUrl + (if ('?' in buyUrl) "&" else "?") + "code=" + Uri.encode(code) + "&lang=" + Uri.encode(lang) + extra
}
