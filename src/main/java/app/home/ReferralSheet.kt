/*
 * Renders the referral sheet as one scrollable column: the user's code and share link, three share
 * buttons, progress toward the next goal, the reward tiers plus a lifetime tier and, for users not
 * yet referred, a field for entering another user's code. All data comes in through ReferralStatus
 * and the other parameters. The only state kept here is the text typed into the code field. Every
 * user action goes back to the caller through onCopyCode, onShare or onApplyCode.
 */
package app.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.referral.RewardTier
import app.referral.ShareButton
import com.galriria.vpn.R
import com.galriria.vpn.data.ReferralRepository
import com.galriria.vpn.data.ReferralStatus

@Composable
internal fun ReferralSheet(
    status: ReferralStatus,
    refMessage: String?,
    applyResult: Boolean?,
    link: String,
    onCopyCode: () -> Unit,
    onShare: (String) -> Unit,
    onApplyCode: (String) -> Unit,
) {
    Column(
        Modifier
            .verticalScroll(rememberScrollState())
            .padding(start = 20.dp, end = 20.dp, bottom = 36.dp),
    ) {
        Text(
            stringResource(R.string.referral_title),
            color = ThemeColors.text, fontSize = 20.sp, fontWeight = FontWeight.Bold,
        )
        // Nothing is shown for a null, empty or whitespace-only message, since isNullOrBlank
        // covers all three cases.
        if (!refMessage.isNullOrBlank()) {
            // Always laid out left-to-right, whatever the locale
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Text(refMessage)
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(
            stringResource(R.string.referral_subtitle),
            color = ThemeColors.muted, fontSize = 14.sp, lineHeight = 20.sp,
        )
        Spacer(Modifier.height(18.dp))
        // Code box
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(ThemeColors.surface)
                .padding(16.dp),
        ) {
            Text(stringResource(R.string.referral_code_label), color = ThemeColors.muted, fontSize = 12.sp)
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A blank or whitespace-only code is replaced by a row of dots, and the copy
                // control beside it is disabled under the same condition.
                Text(
                    if (status.code.isBlank()) "· · · · · ·" else status.code,
                    modifier = Modifier.weight(1f),
                    color = ThemeColors.primary, fontSize = 28.sp, fontWeight = FontWeight.Bold,
                    letterSpacing = 4.sp,
                )
                // Copy can be tapped only while the code is non-blank, matching the dots
                // placeholder; the tap is handed to onCopyCode unchanged.
                Row(
                    Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(ThemeColors.surfaceAlt)
                        .clickable(enabled = !status.code.isBlank(), onClick = onCopyCode)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.ContentCopy, null, Modifier.size(16.dp), tint = ThemeColors.text)
                    Text(stringResource(R.string.referral_copy), color = ThemeColors.text, fontSize = 13.sp)
                }
            }
            Spacer(Modifier.height(4.dp))
            // The link is limited to a single line, so a long link is cut off at the end rather
            // than making the box taller.
            Text(link, color = ThemeColors.muted, fontSize = 11.sp, maxLines = 1)
        }

        Spacer(Modifier.height(12.dp))
        // The three buttons split the width equally through weight(1f), and each one passes only a
        // fixed key to onShare: "whatsapp", "telegram" or "other".
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            ShareButton("WhatsApp", Color(0xFF25D366), Modifier.weight(1f)) { onShare("whatsapp") }
            ShareButton("Telegram", Color(0xFF2AABEE), Modifier.weight(1f)) { onShare("telegram") }
            ShareButton(
                stringResource(R.string.referral_share),
                ThemeColors.success,
                Modifier.weight(1f),
            ) { onShare("other") }
        }
        Spacer(Modifier.height(22.dp))
        // When nextTarget is null the last tier becomes the goal, so tiers must then be non-empty,
        // because last() throws NoSuchElementException on an empty list. Example: joined 7,
        // nextTarget null and tiers [3, 10, 25] give target 25.
        val target = status.nextTarget ?: status.tiers.last()
        Text(
            stringResource(R.string.referral_joined, status.joined, target),
            color = ThemeColors.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(6.dp))
        // Raising the divisor to at least 1 avoids dividing by zero when the target is 0; the
        // headline above still shows the unraised target. Example: joined 3 and target 5 give
        // progress 0.6, while target 0 divides by 1 instead.
        val progressTarget = target.coerceAtLeast(1)
        // An empty drawStopIndicator and a zero gapSize draw a plain bar, without the Material 3
        // end dot or a gap between indicator and track.
        LinearProgressIndicator(
            progress = { status.joined.toFloat() / progressTarget },
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp)
                .clip(RoundedCornerShape(4.dp)),
            color = ThemeColors.primary,
            trackColor = ThemeColors.surface,
            strokeCap = StrokeCap.Butt,
            gapSize = 0.dp,
            drawStopIndicator = {},
        )
        Spacer(Modifier.height(6.dp))
        Text(stringResource(R.string.referral_progress), color = ThemeColors.muted, fontSize = 12.sp)
        Spacer(Modifier.height(16.dp))

        // Each threshold gets its emoji and description by position. Index 0 and index 1 have
        // their own, and index 2 or later use the gift emoji and the third description. The label
        // receives the one-based tier number, so tiers [3, 10, 25] pass 1, 2 and 3.
        status.tiers.forEachIndexed { i, threshold ->
            val emoji = listOf("🚀", "🚫", "🎁").getOrElse(i) { "🎁" }
            val description = when (i) {
                0 -> stringResource(R.string.referral_tier1_desc)
                // Only the second tier's description is formatted, filled with the ad-free day
                // count and the friend count.
                1 -> stringResource(R.string.referral_tier2_desc, status.adfreeDays, status.adfreeFriends)
                else -> stringResource(R.string.referral_tier3_desc)
            }
            // A tier counts as reached once joined is at least its threshold, so joined 10 with
            // threshold 10 marks it reached.
            RewardTier(
                emoji,
                tierRewardLabel(i + 1, status.adfreeDays),
                description,
                threshold,
                status.joined >= threshold,
            )
            Spacer(Modifier.height(10.dp))
        }

        // The lifetime reward follows the regular tiers and uses lifeFriends as its threshold with
        // the same joined comparison.
        RewardTier(
            "👑",
            stringResource(R.string.referral_life_title),
            stringResource(R.string.referral_life_subtitle),
            status.lifeFriends,
            status.joined >= status.lifeFriends,
        )
        Spacer(Modifier.height(10.dp))

        // This section appears only while status.referred is false. Once the user becomes
        // referred, the section leaves composition and the text held by remember is discarded.
        if (!status.referred) {
            Spacer(Modifier.height(10.dp))
            Text(stringResource(R.string.referral_enter_code), color = ThemeColors.muted, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
            // The typed text stays local and reaches the caller only when the apply button is
            // pressed.
            var codeInput by remember { mutableStateOf("") }
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // KeyboardCapitalization.None stops the keyboard from capitalising the code, and
                // singleLine keeps the field to one line.
                OutlinedTextField(
                    value = codeInput,
                    onValueChange = { codeInput = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text(stringResource(R.string.referral_code_hint)) },
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.None),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = ThemeColors.text,
                        unfocusedTextColor = ThemeColors.text,
                        cursorColor = ThemeColors.primary,
                        focusedBorderColor = ThemeColors.primary,
                        unfocusedBorderColor = ThemeColors.surface,
                    ),
                )
                // Apply is enabled only when ReferralRepository.extractCode returns at least four
                // characters for the input. onApplyCode receives the raw codeInput, not the
                // extracted value.
                Box(
                    Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(ThemeColors.primary)
                        .clickable(enabled = ReferralRepository.extractCode(codeInput).length >= 4) {
                            onApplyCode(codeInput)
                        }
                        .padding(horizontal = 18.dp, vertical = 14.dp),
                ) {
                    Text(
                        stringResource(R.string.referral_apply),
                        color = ThemeColors.onPrimary, fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            // applyResult has three states: null shows nothing, true shows the success text in the
            // positive colour and false shows the failure text in the danger colour.
            if (applyResult != null) {
                Spacer(Modifier.height(6.dp))
                Text(
                    stringResource(
                        if (applyResult) R.string.referral_apply_success else R.string.referral_apply_failed,
                    ),
                    color = if (applyResult) ThemeColors.positive else ThemeColors.danger,
                    fontSize = 13.sp,
                )
            }
        }
    }
}
