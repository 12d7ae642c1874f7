/*
 * Draws the referral sheet and two small styled pieces. ReferralDialog only hosts ReferralSheet in
 * a fully expanded bottom sheet and passes the status, link, result and callbacks straight
 * through. Copying, sharing and redeeming all happen in the caller through those callbacks.
 * ShareButton is a coloured pill button, and RewardTier is a reward row that changes its look once
 * a tier is reached.
 */
package app.referral

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.home.ReferralSheet
import app.home.ThemeColors
import com.galriria.vpn.data.ReferralStatus

/** The referral sheet: code, link, share, tiers and a friend's code (HomeWidgets.referralCard). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReferralDialog(
    status: ReferralStatus,
    link: String,
    onShare: (String) -> Unit,
    onCopy: () -> Unit,
    onRedeem: (String) -> Unit,
    result: Boolean?,
    onDismiss: () -> Unit,
    inviteCta: String?,
) {
    // skipPartiallyExpanded opens the sheet straight to full height. Dismissing it by swipe or by
    // tapping the scrim calls onDismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = ThemeColors.surface,
    ) {
        // ReferralSheet takes its arguments in a different order from this function: inviteCta and
        // result come before link, and onCopy comes before onShare. Match them by position when
        // changing either signature.
        ReferralSheet(status, inviteCta, result, link, onCopy, onShare, onRedeem)
    }
}

/** A share channel button in the channel's colour (HomeWidgets.labelButton). */
@Composable
fun ShareButton(label: String, color: Color, modifier: Modifier, onClick: () -> Unit) {
    // clip comes before background and clickable, so both the colour and the press ripple follow
    // the rounded corners. padding comes last, so the whole padded box is the touch target.
    Box(
        modifier
            .clip(RoundedCornerShape(12.dp))
            .background(color)
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label is always white on the channel colour and is cut to one line.
        Text(label, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/** One reward row: emoji, title, description, and the friends needed or a tick once reached (HomeWidgets.statRow). */
@Composable
fun RewardTier(emoji: String, title: String, description: String, threshold: Int, reached: Boolean) {
    // A reached tier gets the selected surface colour; otherwise the row uses the plain surface.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (reached) ThemeColors.surfaceSelected else ThemeColors.surface)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(emoji, fontSize = 22.sp)
        Spacer(Modifier.width(12.dp))
        // The weighted column takes the width left over after the emoji and the trailing mark,
        // which keeps the mark at the right edge.
        Column(Modifier.weight(1f)) {
            Text(title, color = ThemeColors.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text(description, color = ThemeColors.subText, fontSize = 12.sp)
        }
        // Once the tier is reached this shows a tick in the success colour. Before that it shows
        // the threshold number in the muted colour, for example 5.
        Text(
            if (reached) "✓" else "$threshold",
            color = if (reached) ThemeColors.success else ThemeColors.muted,
            fontSize = 15.sp, fontWeight = FontWeight.Bold,
        )
    }
}
