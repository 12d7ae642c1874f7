package app.home

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.galriria.vpn.core.Quota
import com.galriria.vpn.data.QuotaCfg

/**
 * Shown while Quota.overPrompt is set. With a promo banner the banner is the offer and the buttons
 * are "later" and "invite"; without one the dialog gives the over-quota text and a "buy" button.
 */
@Composable
fun QuotaOverDialog(
    banner: PromoUi?,
    cfg: QuotaCfg,
    onInvite: () -> Unit,
    onPromo: () -> Unit,
    onUpgrade: () -> Unit
) {
    val dismiss = { Quota.overPrompt.value = false }
    if (banner != null) {
        AlertDialog(
            onDismissRequest = dismiss,
            confirmButton = { QuotaScreen(dismiss, onInvite, cfg) },
            title = { PromoCard(banner, true) { dismiss(); onPromo() } },
            text = { QuotaText(cfg) },
            containerColor = ThemeColors.surface,
            titleContentColor = ThemeColors.titleColor(),
            textContentColor = ThemeColors.bodyColor()
        )
    } else {
        AlertDialog(
            onDismissRequest = dismiss,
            confirmButton = { TextButton(onClick = { dismiss(); onUpgrade() }) { QuotaButtonLabel(cfg, 2) } },
            dismissButton = { QuotaScreen(dismiss, onInvite, cfg) },
            title = { QuotaTitle(cfg) },
            text = { QuotaBody(cfg) },
            containerColor = ThemeColors.surface,
            titleContentColor = ThemeColors.titleColor(),
            textContentColor = ThemeColors.bodyColor()
        )
    }
}

/** Button text of the over-quota dialog: 0 later, 1 invite, 2 buy (any other: invite, muted). */
@Composable
fun QuotaButtonLabel(cfg: QuotaCfg, variant: Int) {
    val text = when (variant) {
        0 -> cfg.over_later
        2 -> cfg.over_buy
        else -> cfg.over_invite
    }
    Text(text, color = if (variant == 1 || variant == 2) ThemeColors.accent else ThemeColors.muted)
}
