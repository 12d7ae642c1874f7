/*
 * Renders the main VPN screen in Jetpack Compose. VpnScreen gets all of its data and callbacks as
 * parameters and lays out one scrolling column: a referral chip, a quota or promo card, branding,
 * a pulsing power button, connection status, referral and offer lines, and the server picker row.
 * The smaller composables each draw one of those pieces. They keep no state beyond animations and
 * scroll position, so every user action leaves through a lambda parameter. The builders at the end
 * turn config objects into PromoUi values, parsing color strings and falling back to the shared
 * constants at the top. formatBytes produces the quota texts. The connection state decides the
 * colors, labels, whether the power button is enabled and whether the server row accepts taps.
 */
package app.home

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Power
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galriria.vpn.R
import com.galriria.vpn.core.AdsManager
import com.galriria.vpn.core.QuotaUi
import com.galriria.vpn.core.VpnManager
import com.galriria.vpn.data.BannerCfg
import com.galriria.vpn.data.PromoCfg
import com.galriria.vpn.data.QuotaCfg
import com.galriria.vpn.data.ReferralStatus
import com.galriria.vpn.data.ServerLocation
import java.util.Locale

/**
 * Lookup table for payment chips, keyed by lower-case method id. Each value pairs the chip label
 * with its background color. Keys must stay lower-case, because buildCoffeeCard lower-cases config
 * entries before looking them up. linkedMapOf keeps insertion order, but the chip order comes from
 * the config list rather than from this map.
 */
val paymentMethods: Map<String, Pair<String, Color>> = linkedMapOf(
    "alipay" to Pair("\u652f\u4ed8\u5b9d", Color(0xFF1677FF)),
    "wechat" to Pair("\u5fae\u4fe1\u652f\u4ed8", Color(0xFF07C160)),
    "unionpay" to Pair("\u4e91\u95ea\u4ed8 / \u94f6\u8054", Color(0xFFE21836)),
    "qq" to Pair("QQ\u94b1\u5305", Color(0xFF12B7F5))
)

/**
 * Three-stop default gradient for the coffee card. buildPromoCard falls back to its first and last
 * entries when a configured color fails to parse, so reordering or shortening this list changes
 * those fallbacks.
 */
val promoGradientColors: List<Color> = listOf(
    Color(0xFF7A4A2A),
    Color(0xFFB9783F),
    Color(0xFFE1B469)
)

/**
 * Default two-stop button gradient used by both builders, and painted by PromoItemHeader with
 * horizontalGradient.
 */
val promoButtonColors: List<Color> = listOf(
    Color(0xFF1677FF),
    Color(0xFF0F62E6)
)

/**
 * Translucent black text shadow, offset 2 px downward with a blur radius of 5, applied to promo
 * titles drawn in white over the card gradient.
 */
val shadowTextStyle = TextStyle(shadow = Shadow(Color(0x40000000), Offset(0f, 2f), 5f))

/**
 * Stateless screen: nothing here changes on its own except animations and scrolling, so the caller
 * must recompose with new values for any text, state or card to update.
 */
@Composable
fun VpnScreen(
    state: VpnManager.State,
    location: ServerLocation?,
    autoServer: Boolean,
    duration: Long?,
    message: String?,
    onToggle: () -> Unit,
    onPickServer: () -> Unit,
    onMenuClick: () -> Unit,
    showMenu: Boolean,
    onReferralClick: () -> Unit,
    status: ReferralStatus,
    showInviteTip: Boolean,
    onDismissInviteTip: () -> Unit,
    turboOffer: AdsManager.TurboOffer?,
    turboLabel: String?,
    onWatchTurboAd: () -> Unit,
    extraDays: Int?,
    showVipBanner: Boolean,
    isVip: Boolean,
    vipText: String?,
    onOpenVip: () -> Unit,
    quota: QuotaUi?,
    onQuotaClick: () -> Unit,
    onQuotaInvite: () -> Unit,
    promo: PromoUi?,
    onPromoClick: () -> Unit,
    banner: BannerCfg?,
    onBannerClick: () -> Unit
) {
    // The VIP look comes only from the referral tier (2 and above). It is independent of the isVip
    // parameter, which only affects the header chip.
    val vip = status.tier >= 2
    val accent = if (vip) ThemeColors.vipAccent else ThemeColors.accent
    // The status color animates over 500 ms on each state change. Connecting and Stopping map to
    // the same color, so moving between them shows no color change. This when is an expression
    // over the four states, so adding a state requires a new branch here and in the label branches
    // below.
    val statusColor by animateColorAsState(
        targetValue = when (state) {
            VpnManager.State.Connected -> ThemeColors.success
            VpnManager.State.Connecting, VpnManager.State.Stopping -> ThemeColors.secondary
            VpnManager.State.Disconnected -> ThemeColors.muted
        },
        animationSpec = tween(500)
    )
    // Full-screen vertical gradient behind all content. Only its top color switches with the
    // tier-based VIP flag.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(if (vip) ThemeColors.vipBgTop else ThemeColors.bgTop, ThemeColors.bgBottom)
                )
            )
    ) {
        // Modifier order matters here. systemBarsPadding comes before verticalScroll, so the
        // scroll viewport sits inside the system bars. The 24 dp padding comes after it, so it
        // scrolls along with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Header row: the referral chip sits at the start, and the optional VIP chip and
            // settings button are grouped at the end by SpaceBetween.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                ReferralProgress(status = status, color = accent, onInvite = onReferralClick)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (showVipBanner) {
                        VipBanner(isVip, onOpenVip)
                    }
                    if (showMenu) {
                        IconButton(onClick = onMenuClick) {
                            Icon(Icons.Filled.Settings, contentDescription = null, tint = ThemeColors.text)
                        }
                    }
                }
            }
            // The quota card takes precedence. When quota is present, the promo is drawn inside
            // that card. Only without quota does the promo get its own compact card here, so this
            // section never draws the promo twice.
            if (quota != null) {
                QuotaSection(quota, promo, onPromoClick, onQuotaClick, onQuotaInvite)
            } else if (promo != null) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp, bottom = 6.dp)
                ) {
                    PromoCard(promo, false, onPromoClick)
                }
            }
            // Branding row: a 34 dp logo image next to the fixed app name text, 10 dp apart.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.logo),
                    contentDescription = null,
                    modifier = Modifier.size(34.dp)
                )
                Text(
                    "Lumenway",
                    color = ThemeColors.brand,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                stringResource(R.string.tagline),
                color = ThemeColors.vipAccent,
                fontSize = 9.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 2.2.sp
            )
            // The banner only appears when the caller passes a config, with 12 dp of space above
            // it.
            if (banner != null) {
                Spacer(modifier = Modifier.height(12.dp))
                BannerCard(banner, onBannerClick)
            }
            Spacer(modifier = Modifier.weight(1f))
            // connected is also true while Connecting, so the pulse ring starts as soon as a
            // connection is requested. The button is disabled only during Stopping, so a tap while
            // Connecting still reaches onToggle.
            PowerPulseButton(
                color = statusColor,
                connected = state == VpnManager.State.Connecting || state == VpnManager.State.Connected,
                enabled = state != VpnManager.State.Stopping,
                onClick = onToggle
            )
            Spacer(modifier = Modifier.height(28.dp))
            // Headline label chosen per state and tinted with the same animated color as the power
            // button.
            Text(
                text = stringResource(
                    when (state) {
                        VpnManager.State.Connected -> R.string.state_connected
                        VpnManager.State.Connecting -> R.string.state_connecting
                        VpnManager.State.Stopping -> R.string.state_disconnecting
                        VpnManager.State.Disconnected -> R.string.state_off
                    }
                ),
                color = statusColor,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(6.dp))
            // Connected shows the elapsed time and every other state shows a fixed sub-label.
            // duration is treated as seconds, null counts as zero, and the hours field appears
            // only when it is nonzero. Example: 3725 is 1 h 2 min 5 s and prints 1:02:05, while
            // 125 prints 02:05. Locale.ROOT keeps ASCII digits whatever the device locale.
            val stateText = when (state) {
                VpnManager.State.Connected -> {
                    val seconds = duration ?: 0L
                    val hours = seconds / 3600
                    val minutes = seconds % 3600 / 60
                    val secs = seconds % 60
                    if (hours > 0L) {
                        String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, secs)
                    } else {
                        String.format(Locale.ROOT, "%02d:%02d", minutes, secs)
                    }
                }
                VpnManager.State.Connecting -> stringResource(R.string.state_sub_connecting)
                VpnManager.State.Stopping -> stringResource(R.string.state_sub_stopping)
                VpnManager.State.Disconnected -> stringResource(R.string.state_sub_off)
            }
            Text(
                text = stateText,
                color = ThemeColors.dimmed,
                fontSize = 14.sp
            )
            Spacer(modifier = Modifier.height(22.dp))
            val nextTarget = status.nextTarget
            // Three cases. With no next tier target, the text counts down to the lifetime reward
            // until joined reaches lifeFriends, then shows the fixed lifetime-complete text. A
            // user with zero joins at tier 0 sees the intro. Otherwise it shows how many joins
            // remain for the next tier: nextTarget 5 and joined 3 gives 2, labeled with the reward
            // for tier + 1.
            val referralText = if (nextTarget == null) {
                if (status.joined < status.lifeFriends) {
                    stringResource(R.string.referral_more_to, status.lifeFriends - status.joined, stringResource(R.string.lifetime_reward))
                } else {
                    "\ud83d\udc51 " + stringResource(R.string.lifetime_reward) + " \u2713"
                }
            } else if (status.joined == 0 && status.tier == 0) {
                stringResource(R.string.referral_intro)
            } else {
                stringResource(
                    R.string.referral_more_to,
                    nextTarget - status.joined,
                    tierRewardLabel(status.tier + 1, status.adfreeDays)
                )
            }
            // The whole pill is tappable and opens the referral flow through the same callback as
            // the header chip.
            showMessageRow(referralText, accent, onReferralClick)
            // Countdown line shown only while a turbo label is supplied. The label string goes
            // into the resource format unchanged.
            if (turboLabel != null) {
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    stringResource(R.string.turbo_countdown, turboLabel),
                    color = ThemeColors.vipAccent,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // Optional VIP line. Tapping it calls onOpenVip, like the header VIP chip does.
            if (vipText != null) {
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    vipText,
                    modifier = Modifier.clickable(onClick = onOpenVip),
                    color = ThemeColors.vipAccent,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // Ad-free days line appears only when extraDays is non-null, including when it is
            // zero.
            if (extraDays != null) {
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    stringResource(R.string.adfree_days_left, extraDays),
                    color = ThemeColors.vipAccent,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // The first configured tier is passed as the invite target. With an empty tier list,
            // the card falls back to 3.
            if (turboOffer != null) {
                Spacer(modifier = Modifier.height(12.dp))
                TurboOfferCard(turboOffer, status.tiers.firstOrNull() ?: 3, onWatchTurboAd, onReferralClick)
            }
            // The invite tip needs both the caller's flag and an active connection. In any other
            // state it stays hidden even when showInviteTip is true.
            if (showInviteTip && state == VpnManager.State.Connected) {
                Spacer(modifier = Modifier.height(14.dp))
                referralFooter(onReferralClick, onDismissInviteTip, accent)
            }
            Spacer(modifier = Modifier.weight(1f))
            // The optional status message sits just above the server row, centered and full width.
            if (message != null) {
                Text(
                    message,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 12.dp),
                    color = ThemeColors.hint,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
            }
            // Server picking is allowed only while fully disconnected. Connecting, Connected and
            // Stopping all lock the row and switch its hint text.
            ServerLocationRow(location, autoServer, state == VpnManager.State.Disconnected, onPickServer)
        }
    }
}

/**
 * Three layers stacked in a 260 dp box: an expanding ring drawn only when connected, a 200 dp
 * radial glow, and the 148 dp clickable disc holding the power icon.
 */
@Composable
fun PowerPulseButton(
    color: Color,
    connected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit
) {
    // One pulse runs from 0 to 1 linearly over 2400 ms, then restarts at 0 rather than reversing.
    // This gives a ring that repeatedly grows from the center.
    val pulse = rememberInfiniteTransition(label = "pulse").animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(2400, easing = LinearEasing), RepeatMode.Restart),
        label = "pulseValue"
    )
    Box(
        modifier = Modifier.size(260.dp),
        contentAlignment = Alignment.Center
    ) {
        if (connected) {
            // Expanding ring that fades out while the tunnel is active
            Canvas(modifier = Modifier.fillMaxSize()) {
                // Alpha fades from 0.35 to 0 while the radius grows from 55% to 100% of half the
                // box. In the 260 dp box at progress 0.5, that is alpha 0.175 and radius 130 ×
                // 0.775 ≈ 100.8 dp. pulse.value is read inside the draw lambda, so each frame only
                // redraws the Canvas.
                val progress = pulse.value
                drawCircle(
                    color = color.copy(alpha = 0.35f * (1f - progress)),
                    radius = size.minDimension / 2f * (0.55f + 0.45f * progress)
                )
            }
        }
        // Soft halo made from a radial gradient, starting from the status color at 28% alpha and
        // fading to transparent, drawn in a circle.
        Box(
            modifier = Modifier
                .size(200.dp)
                .background(
                    Brush.radialGradient(listOf(color.copy(alpha = 0.28f), Color.Transparent)),
                    CircleShape
                )
        )
        // clip comes before clickable so the press ripple stays round. With enabled false, the
        // disc ignores taps but keeps drawing in the current status color.
        Box(
            modifier = Modifier
                .size(148.dp)
                .clip(CircleShape)
                .background(ThemeColors.surfaceDark)
                .border(2.dp, color.copy(alpha = 0.9f), CircleShape)
                .clickable(enabled = enabled, onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Filled.Power,
                contentDescription = stringResource(R.string.cd_power),
                modifier = Modifier.size(60.dp),
                tint = color
            )
        }
    }
}

/**
 * Card row showing the chosen or automatic server. It forwards taps to onPickServer only when
 * disconnected, and its hint text explains the current mode.
 */
@Composable
fun ServerLocationRow(
    location: ServerLocation?,
    autoServer: Boolean,
    disconnected: Boolean,
    onPickServer: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(ThemeColors.surface)
            .clickable(enabled = disconnected, onClick = onPickServer)
            .padding(horizontal = 18.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Automatic mode shows the fallback symbol while disconnected. Once connected it shows the
        // location's flag if one is set. A null location or a blank flag also gets the fallback.
        // So by the last branch location?.flag is non-null, and the Elvis only satisfies the type.
        val flag = when {
            autoServer && disconnected -> "\uD83C\uDF10"
            location?.flag.isNullOrBlank() -> "\uD83C\uDF10"
            else -> location?.flag ?: "\uD83C\uDF10"
        }
        Text(flag, fontSize = 28.sp)
        Column(modifier = Modifier.weight(1f)) {
            // Title: the automatic label wins over a known location, and with neither the
            // no-server text is shown.
            Text(
                text = if (autoServer) {
                    stringResource(R.string.auto_server)
                } else if (location != null) {
                    location.name
                } else {
                    stringResource(R.string.server_none)
                },
                color = ThemeColors.text,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            // The subtitle names the server in use only in automatic mode, when not disconnected
            // and with a known location. Otherwise it picks the auto hint, the tap hint or the
            // locked hint. Automatic mode while connecting with no location yet falls through to
            // the locked hint.
            Text(
                text = if (autoServer && !disconnected && location != null) {
                    stringResource(R.string.auto_server_using, location.name)
                } else {
                    stringResource(
                        if (autoServer && disconnected) R.string.auto_server_hint
                        else if (disconnected) R.string.server_tap_hint
                        else R.string.server_locked_hint
                    )
                },
                color = ThemeColors.subText,
                fontSize = 12.sp
            )
        }
        Icon(Icons.Filled.KeyboardArrowRight, contentDescription = null, tint = ThemeColors.subText)
    }
}

/**
 * Tappable pill capped at 340 dp wide. One color drives the icon, the text, a 15% fill and a 55%
 * border, so a single accent value themes the whole pill. Text is centered and wraps to at most
 * two lines.
 */
@Composable
fun showMessageRow(
    text: String,
    color: Color,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .widthIn(max = 340.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(color.copy(alpha = 0.15f))
            .border(1.dp, color.copy(alpha = 0.55f), RoundedCornerShape(24.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 22.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        Icon(Icons.Filled.CardGiftcard, contentDescription = null, modifier = Modifier.size(18.dp), tint = color)
        Text(
            text,
            color = color,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 2
        )
    }
}

/**
 * Dismissible invite tip. Tapping the body calls onInvite, and the close button calls onDismiss.
 * The IconButton handles its own click, so dismissing does not also trigger the invite.
 */
@Composable
fun referralFooter(
    onInvite: () -> Unit,
    onDismiss: () -> Unit,
    color: Color
) {
    Row(
        modifier = Modifier
            .widthIn(max = 340.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(ThemeColors.surface)
            .clickable(onClick = onInvite)
            .padding(start = 16.dp, top = 12.dp, end = 6.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weighted text column takes the remaining width, keeping the close button pinned at
        // the end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                stringResource(R.string.invite_tip_title),
                color = ThemeColors.text,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                stringResource(R.string.invite_tip_subtitle),
                color = ThemeColors.subText,
                fontSize = 12.sp
            )
        }
        IconButton(onClick = onDismiss) {
            Icon(Icons.Filled.Close, contentDescription = null, tint = ThemeColors.subText)
        }
    }
}

@Composable
fun ReferralProgress(
    status: ReferralStatus,
    color: Color,
    onInvite: () -> Unit
) {
    // The target falls back from the next tier to the lifetime goal. It is null, giving the
    // lifetime label and the heart icon, only when no tier target remains and joined has reached
    // lifeFriends. Example: nextTarget null, joined 2, lifeFriends 10 gives target 10 and a label
    // ending in 2/10.
    val target = status.nextTarget ?: if (status.joined >= status.lifeFriends) null else status.lifeFriends
    val isLife = target == null
    val icon = if (isLife) Icons.Filled.Favorite else Icons.Filled.Group
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(color.copy(alpha = 0.14f))
            .border(1.dp, color.copy(alpha = 0.5f), RoundedCornerShape(20.dp))
            .clickable(onClick = onInvite)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = color
        )
        // In the else branch isLife is false, so target is non-null and the label prints a real
        // count such as 3/5.
        val label = if (isLife)
            stringResource(R.string.lifetime_reached, status.joined)
        else
            stringResource(R.string.referral_chip) + " \u00b7 " + status.joined + "/" + target
        Text(
            text = label,
            color = color,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Lower part of a promo card: an optional call-to-action button, then the payment chips. The
 * button fires the same onClick as the whole card. In large mode the button has a 180 dp minimum
 * width for the centered layout; compact mode stretches it to full width with smaller text.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PromoItemHeader(
    promo: PromoUi,
    large: Boolean,
    onClick: () -> Unit
) {
    // The button appears only when its label is non-blank. A blank label leaves just the chips.
    if (!promo.btn.isBlank()) {
        Text(
            promo.btn,
            modifier = Modifier
                .padding(top = if (large) 10.dp else 6.dp)
                .then(if (large) Modifier.widthIn(min = 180.dp) else Modifier.fillMaxWidth())
                .clip(RoundedCornerShape(if (large) 13.dp else 11.dp))
                .background(Brush.horizontalGradient(promo.buttonColors))
                .clickable(onClick = onClick)
                .padding(
                    horizontal = if (large) 18.dp else 6.dp,
                    vertical = if (large) 11.dp else 8.dp
                ),
            color = Color.White,
            fontSize = if (large) 15.sp else 12.5.sp,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
            lineHeight = (if (large) 20 else 17).sp,
            maxLines = 2,
            style = TextStyle.Default
        )
    }
    // Chips wrap onto new rows and stay centered, 5 dp apart horizontally and 4 dp vertically.
    // Each pair supplies the chip text and its background color.
    if (promo.methods.isNotEmpty()) {
        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            promo.methods.forEach { (label, color) ->
                Text(
                    label,
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(color)
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    color = Color.White,
                    fontSize = 10.sp
                )
            }
        }
    }
}

/**
 * Promo card with two layouts, sharing one modifier chain for shadow, gradient, border and click.
 */
@Composable
fun PromoCard(
    promo: PromoUi,
    large: Boolean,
    onPromoClick: () -> Unit
) {
    val shape = if (large) RoundedCornerShape(20.dp) else RoundedCornerShape(16.dp)
    // The glow alpha moves between 0.3 and 0.65 over 1500 ms in each direction and tints both
    // shadow colors of the card.
    val glow = rememberInfiniteTransition(label = "promo").animateFloat(
        initialValue = 0.3f,
        targetValue = 0.65f,
        animationSpec = infiniteRepeatable(tween(1500), RepeatMode.Reverse),
        label = "glow"
    )
    // graphicsLayer comes before clip, so the elevation shadow is cast outside the rounded shape
    // rather than clipped away. glow.value is read inside the layer block, so the animation
    // updates the layer every frame. clip before background keeps the gradient inside the corners,
    // and the 2 dp border uses promo.textColor.
    val cardModifier = Modifier
        .fillMaxWidth()
        .graphicsLayer {
            shadowElevation = (if (large) 16 else 8).dp.toPx()
            this.shape = shape
            spotShadowColor = promo.background.copy(alpha = glow.value)
            ambientShadowColor = promo.background.copy(alpha = glow.value)
        }
        .clip(shape)
        .background(Brush.linearGradient(promo.gradient))
        .border(2.dp, promo.textColor, shape)
        .clickable(onClick = onPromoClick)
    // The large parameter picks the large centered layout or the compact row.
    // promo.showIcon only decides whether the icon is drawn.
    if (large) {
        // Large layout: a centered column with a 78 dp icon, the title, optional body text and the
        // button area.
        Column(
            modifier = cardModifier.padding(start = 12.dp, top = 14.dp, end = 12.dp, bottom = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (promo.showIcon) {
                drawSizedIcon(78f)
            }
            Text(
                promo.title,
                modifier = Modifier.padding(top = 4.dp),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
                lineHeight = 23.sp,
                style = shadowTextStyle
            )
            // In the large layout, body text appears whenever it is non-blank. The compact layout
            // additionally requires showTextCompact.
            if (!promo.text.isBlank()) {
                Text(
                    promo.text,
                    modifier = Modifier.padding(top = 6.dp),
                    color = Color.White.copy(alpha = 0.95f),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 17.sp,
                    style = TextStyle.Default
                )
            }
            PromoItemHeader(promo, true, onPromoClick)
        }
    } else {
        // Compact layout: an optional 44 dp icon with a 10 dp gap, then a weighted column. The
        // title is limited to two lines and the body to three.
        Row(
            modifier = cardModifier.padding(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (promo.showIcon) {
                drawSizedIcon(44f)
                Spacer(modifier = Modifier.size(10.dp))
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    promo.title,
                    color = Color.White,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.ExtraBold,
                    lineHeight = 17.sp,
                    maxLines = 2,
                    style = shadowTextStyle
                )
                // Both conditions must hold. A non-blank text stays hidden here unless
                // showTextCompact is set.
                if (promo.showTextCompact && !promo.text.isBlank()) {
                    Text(
                        promo.text,
                        modifier = Modifier.padding(top = 3.dp),
                        color = Color.White.copy(alpha = 0.95f),
                        fontSize = 10.5.sp,
                        lineHeight = 15.sp,
                        maxLines = 3,
                        style = TextStyle.Default
                    )
                }
                PromoItemHeader(promo, false, onPromoClick)
            }
        }
    }
}

/**
 * size is a plain Float turned into dp, so 78f and 44f give 78 dp and 44 dp images.
 */
@Composable
fun drawSizedIcon(size: Float) {
    Image(
        painter = painterResource(R.drawable.ic_check),
        contentDescription = null,
        modifier = Modifier.size(size.dp)
    )
}

/**
 * Forces left-to-right layout around the quota card. The used/limit text and the progress fill
 * then run from the left even in right-to-left locales. Everything nested inherits that direction,
 * including a promo card.
 */
@Composable
fun QuotaSection(
    quotaUi: QuotaUi,
    promo: PromoUi?,
    onPromoClick: () -> Unit,
    onUpgrade: () -> Unit,
    onInvite: () -> Unit
) {
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        QuotaCardContent(
            quotaUi = quotaUi,
            promo = promo,
            onPromoClick = onPromoClick,
            onUpgrade = onUpgrade,
            onInvite = onInvite
        )
    }
}

@Composable
fun QuotaCardContent(
    quotaUi: QuotaUi,
    promo: PromoUi?,
    onPromoClick: () -> Unit,
    onUpgrade: () -> Unit,
    onInvite: () -> Unit
) {
    val used = quotaUi.used
    val limit = quotaUi.limit
    // The fill ratio is clamped to 0..1, and a limit below 1 is treated as 1 so the division never
    // uses zero. Example: 800 MB used of 1000 MB gives 0.8. Usage past the limit fills the bar
    // completely.
    val ratio = (used.toFloat() / (if (limit < 1L) 1L else limit)).coerceIn(0f, 1f)
    // isOver compares the raw values, so a limit of 0 counts as over right away. isLow excludes
    // the over case and compares a percentage with warn_pct: with warn_pct 80, a ratio of 0.8
    // gives 80 and is low, while 0.79 is not.
    val isOver = quotaUi.used >= quotaUi.limit
    val isLow = !isOver && (100f * ratio >= quotaUi.cfg.warn_pct)
    // Over is checked first, then normal, so the else branch covers only the low case.
    val barColor = when {
        isOver -> Color(0xFFFF6B6B)
        !isLow -> ThemeColors.success
        else -> Color(0xFFFFAD4A)
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp, bottom = 6.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(barColor.copy(alpha = 0.12f))
                .border(1.dp, barColor.copy(alpha = 0.55f), RoundedCornerShape(16.dp))
                .padding(horizontal = 12.dp, vertical = 10.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                val cfg = quotaUi.cfg
                // The title follows the same precedence as the bar color: over, then warning, then
                // the normal title.
                Text(
                    text = if (isOver) cfg.over_title else if (isLow) cfg.warn_title else cfg.title,
                    color = ThemeColors.text,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
                // When low, this shows the remaining bytes through the left_fmt pattern. Low
                // implies used is below limit, so the difference is positive. Otherwise it shows
                // used, capped at limit, over limit: 1.2 GiB used of 1 GiB prints 1.0 GB / 1.0 GB.
                Text(
                    text = if (isLow) {
                        quotaUi.cfg.left_fmt.format(Locale.ROOT, formatBytes(quotaUi.limit - quotaUi.used))
                    } else {
                        formatBytes(quotaUi.used.coerceAtMost(quotaUi.limit)) + " / " + formatBytes(quotaUi.limit)
                    },
                    color = ThemeColors.text,
                    fontSize = 12.sp,
                    maxLines = 1
                )
            }
            // 8 dp track with a 10% white fill. The inner box uses fillMaxWidth(ratio) and grows
            // from the start edge, which is the left because of QuotaSection.
            Box(
                modifier = Modifier
                    .padding(vertical = 8.dp)
                    .fillMaxWidth()
                    .height(8.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color.White.copy(alpha = 0.1f))
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth(ratio)
                        .height(8.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(barColor)
                )
            }

            // The reset text is shown only once the quota is used up.
            if (isOver) {
                Text(
                    quotaUi.cfg.reset_text,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 6.dp),
                    color = ThemeColors.subText,
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center
                )
            }

            // A promo replaces the upgrade button, so with a promo present the cta and cta_price
            // row is not drawn at all.
            if (promo != null) {
                PromoCard(promo, false, onPromoClick)
            } else {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(Brush.horizontalGradient(listOf(ThemeColors.gold, Color(0xFFE89B3C))))
                        .clickable(onClick = onUpgrade)
                        .padding(vertical = 9.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        quotaUi.cfg.cta,
                        color = Color(0xFF3A2207),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.ExtraBold,
                        maxLines = 1
                    )
                    Spacer(modifier = Modifier.size(6.dp))
                    Text(
                        quotaUi.cfg.cta_price,
                        color = Color(0xCC3A2207),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                }
            }

            // The invite line appears only when invite_cta is non-blank, with a fixed marker
            // appended after two spaces. It calls onInvite.
            if (!quotaUi.cfg.invite_cta.isBlank()) {
                Text(
                    quotaUi.cfg.invite_cta + "  \u203a",
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(onClick = onInvite)
                        .padding(top = 8.dp, bottom = 2.dp),
                    color = ThemeColors.gold,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
            }
        }
        // The badge overlaps the card's top edge: it is aligned TopEnd in the outer Box and
        // shifted up 9 dp into that Box's 12 dp top padding. It is hidden when over the limit or
        // when blank.
        if (!isOver && !quotaUi.cfg.badge.isBlank()) {
            Text(
                quotaUi.cfg.badge,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(y = (-9).dp)
                    .padding(end = 10.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Brush.horizontalGradient(listOf(Color(0xFFFF5F6D), Color(0xFFFFC371))))
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                color = Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
    }
}

@Composable
fun BannerCard(cfg: BannerCfg, onClick: () -> Unit) {
    // Each config color string is parsed on its own with its own fallback, so one bad value does
    // not reset the others.
    val bg = parseColorOrNull(cfg.bg) ?: ThemeColors.gold
    val fg = parseColorOrNull(cfg.fg) ?: Color(0xFF2A1130)
    val border = parseColorOrNull(cfg.border) ?: Color(0xFFFFE2A8)
    val shape = RoundedCornerShape(18.dp)
    // Read here because the graphicsLayer block below is not a composable scope and cannot access
    // LocalLayoutDirection.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(bg)
            .border(2.dp, border, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The sticker text is drawn at 28 sp only when non-blank. Otherwise the title column
        // starts at the padding edge.
        if (!cfg.sticker.isBlank()) {
            Text(cfg.sticker, fontSize = 28.sp)
        }
        // The weighted column keeps the arrow at the end. The title and subtitle are each limited
        // to two lines.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                cfg.title,
                color = fg,
                fontSize = 18.sp,
                fontWeight = FontWeight.Black,
                lineHeight = 23.sp,
                maxLines = 2
            )
            if (!cfg.sub.isBlank()) {
                Text(
                    cfg.sub,
                    color = fg,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 17.sp,
                    maxLines = 2
                )
            }
        }
        // Mirror the arrow for right-to-left layouts
        Icon(
            Icons.Filled.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.graphicsLayer { scaleX = if (isRtl) -1f else 1f },
            tint = fg
        )
    }
}

/**
 * Offer card for watching an ad. The main button calls onWatch, and the link beneath calls
 * onInvite with the given target.
 */
@Composable
fun TurboOfferCard(
    offer: AdsManager.TurboOffer,
    inviteTarget: Int,
    onWatch: () -> Unit,
    onInvite: () -> Unit
) {
    Column(
        modifier = Modifier
            .widthIn(max = 340.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(ThemeColors.gold.copy(alpha = 0.1f))
            .border(1.dp, ThemeColors.gold.copy(alpha = 0.45f), RoundedCornerShape(16.dp))
            .padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            stringResource(R.string.turbo_offer),
            color = ThemeColors.gold,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(ThemeColors.gold)
                .clickable(onClick = onWatch)
                .padding(horizontal = 14.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Exactly 24 hours gets its own full-day label. Any other value goes into the
            // formatted label, for example 6.
            val btnLabel = if (offer.hours == 24) {
                stringResource(R.string.turbo_watch_full_day)
            } else {
                stringResource(R.string.turbo_watch_for, offer.hours)
            }
            Text(
                btnLabel,
                color = ThemeColors.bgTop,
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center
            )
            // While waiting, a 16 dp spinner is added beside the label. The Row's click handler is
            // unchanged.
            if (offer.waiting) {
                Spacer(modifier = Modifier.width(8.dp))
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = ThemeColors.bgTop,
                    strokeWidth = 2.dp
                )
            }
        }
        // The remaining count is shown only below 100. Larger values hide the line.
        if (offer.left < 100) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                stringResource(R.string.turbo_watch_left, offer.left),
                color = ThemeColors.subText,
                fontSize = 11.sp
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            stringResource(R.string.turbo_offer_invite, inviteTarget),
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = onInvite)
                .padding(horizontal = 8.dp, vertical = 4.dp),
            color = ThemeColors.gold,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Header chip. The fill is stronger for VIP (alpha 0.3 vs 0.12), and the label gets a check-mark
 * suffix only for VIP.
 */
@Composable
fun VipBanner(isVip: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(ThemeColors.gold.copy(alpha = if (isVip) 0.3f else 0.12f))
            .border(1.dp, ThemeColors.gold.copy(alpha = 0.7f), RoundedCornerShape(20.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("\uD83D\uDC51", fontSize = 13.sp)
        Text(
            stringResource(R.string.vip_chip) + if (isVip) " \u2713" else "",
            color = ThemeColors.gold,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}

// ---------- Helpers ----------

fun buildCoffeeCard(q: QuotaCfg): PromoUi {
    // The card always uses the large, iconed layout with the default gradient and button colors.
    // Method keys are trimmed and lower-cased so " Alipay " matches the "alipay" entry. Duplicates
    // are removed and unknown keys dropped. Chip order follows the config list, not the map.
    val methodKeys = q.coffee_methods.map { it.trim().lowercase(Locale.ROOT) }
    // Normalization runs before distinct, so differently cased or padded spellings of one key
    // count as duplicates.
    val methods = methodKeys.distinct().mapNotNull { paymentMethods[it] }
    // The text fields come straight from the quota config. showTextCompact is not passed, so it
    // keeps PromoUi's default.
    return PromoUi(
        title = q.coffee_title,
        text = q.coffee_text,
        btn = q.coffee_btn,
        gradient = promoGradientColors,
        background = ThemeColors.gold,
        textColor = Color(0xBFFFE2A8),
        buttonColors = promoButtonColors,
        showIcon = true,
        methods = methods
    )
}

/**
 * Trims the input, then delegates to Android's Color.parseColor. Any thrown error, such as an
 * unrecognized format, becomes null, which each caller here replaces with its own default.
 * Example: " #FF8800 " parses after trimming, while "orange-ish" returns null.
 */
fun parseColorOrNull(s: String): Color? = try {
    Color(android.graphics.Color.parseColor(s.trim()))
} catch (_: Throwable) {
    null
}

/**
 * Uses binary units. Values of at least 1 GiB (1,073,741,824 bytes) print in GB with one decimal.
 * Smaller ones are floored to whole MB of 1,048,576 bytes, with negatives clamped to 0. Examples:
 * 1,610,612,736 gives 1.5 GB, and 5,000,000 gives 4 MB.
 */
fun formatBytes(bytes: Long): String {
    return if (bytes >= 1_073_741_824L) {
        "%.1f GB".format(Locale.ROOT, bytes / 1_073_741_824.0)
    } else {
        val m = bytes / 1_048_576L
        "%d MB".format(Locale.ROOT, if (m < 0) 0L else m)
    }
}

fun buildPromoCard(cfg: PromoCfg): PromoUi {
    // bg_from and bg_to fall back separately, to the first and last default gradient colors, so a
    // config with one valid color keeps it.
    val bg1 = parseColorOrNull(cfg.bg_from) ?: promoGradientColors.first()
    val bg2 = parseColorOrNull(cfg.bg_to) ?: promoGradientColors.last()
    // A valid button color is listed twice, so the horizontal gradient still gets two stops and
    // renders as a flat fill. With no valid color, the default pair is used.
    val btnColor = parseColorOrNull(cfg.btn_color)
    // background is the gradient's end color, which PromoCard uses for its glowing shadow. methods
    // is not passed, so no payment chips appear unless PromoUi's default supplies them.
    return PromoUi(
        title = cfg.title,
        text = cfg.text,
        btn = cfg.btn,
        gradient = listOf(bg1, bg2),
        background = bg2,
        textColor = Color.White.copy(alpha = 0.55f),
        buttonColors = if (btnColor != null) listOf(btnColor, btnColor) else promoButtonColors,
        showIcon = cfg.show_cup
    )
}
