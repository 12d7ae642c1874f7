/*
 * Builds the home screen from shared app state: HomeContent collects flows from VpnManager,
 * ReferralRepository, AdsManager, Quota and PlayBilling, derives labels, banners and offers from
 * them, and hands the results plus callbacks to VpnScreen. Those callbacks only flip local flags.
 * Each sheet or dialog after VpnScreen is composed while its flag is true and closes by clearing
 * it. LaunchedEffect blocks keep the clocks ticking, refresh and sync the quota, offer updates and
 * react to each transition into Connected. BrandHeader is a separate full-screen loading view that
 * blocks touches, and openUrl fires a VIEW intent and drops any failure.
 */
package app.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.referral.ReferralDialog
import app.settings.LanguageDialog
import com.galriria.vpn.R
import com.galriria.vpn.core.AdsManager
import com.galriria.vpn.core.LocaleManager
import com.galriria.vpn.core.Quota
import com.galriria.vpn.core.QuotaUi
import com.galriria.vpn.core.VpnManager
import com.galriria.vpn.data.BannerCfg
import com.galriria.vpn.data.PlayBilling
import com.galriria.vpn.data.PremiumCfg
import com.galriria.vpn.data.PromoCfg
import com.galriria.vpn.data.QuotaCfg
import com.galriria.vpn.data.ReferralRepository
import com.galriria.vpn.data.RemoteConfig
import com.galriria.vpn.data.RemoteConfigStore
import com.galriria.vpn.data.ServerLocation
import com.galriria.vpn.data.UpdateCfg
import com.galriria.vpn.data.VipResult
import com.galriria.vpn.data.bannerCfg
import com.galriria.vpn.data.isNewer
import com.galriria.vpn.data.promoList
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

/** Start-up screen: logo, app name and a progress ring on the brand gradient. */
@Composable
fun BrandHeader() {
    Box(
        Modifier.fillMaxSize()
            .background(Brush.verticalGradient(listOf(ThemeColors.bgTop, ThemeColors.bgBottom)))
            // swallow every pointer event so nothing underneath reacts
            .pointerInput(Unit) {
                // The loop never returns by itself; it ends only when the modifier leaves
                // composition and its coroutine is cancelled.
                awaitPointerEventScope { while (true) awaitPointerEvent().changes.forEach { it.consume() } }
            },
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(painterResource(R.drawable.logo), null, Modifier.size(88.dp))
            Text(
                "Lumeno", color = ThemeColors.text,
                fontSize = 26.sp, fontWeight = FontWeight.Bold
            )
            CircularProgressIndicator(Modifier.size(22.dp), color = ThemeColors.primary, strokeWidth = 2.dp)
        }
    }
}

/** Home screen: connection card plus its sheets and dialogs. */
@Composable
fun HomeContent(
    onConnect: () -> Unit,
    onDisconnect: () -> Unit,
    onShare: (String) -> Unit,
    onCopyLink: () -> Unit,
    onConnected: () -> Unit,
    onWatchTurbo: () -> Unit,
    onBuyOffer: (PlayBilling.Offer) -> Unit
) {
    val state by VpnManager.state.collectAsState()
    val referral by ReferralRepository.status.collectAsState()
    val rewardedReady by AdsManager.rewardedReady.collectAsState()
    val rewardedLoading by AdsManager.rewardedLoadingState.collectAsState()
    // Wall-clock time in milliseconds that drives the turbo, premium, ad-free and server-sheet
    // turbo checks. Because it only refreshes every 30 seconds, those labels can lag by up to that
    // much.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // keep the clock fresh for the countdown labels
    LaunchedEffect(referral.turboUntil) {
        while (true) {
            now = System.currentTimeMillis()
            delay(30_000L)
        }
    }
    // Turbo boost: countdown label
    val turboUntil = referral.turboUntil
    val premiumActiveNow = referral.premiumNow(now)
    // A boost counts only for users below tier 1 without active premium; otherwise turboLabel
    // stays null.
    val turboBoosted = referral.tier < 1 && !premiumActiveNow && turboUntil > now
    // Minutes are floored and then held at a minimum of 1. For example, 5,730,000 ms left gives 95
    // and the label "1:35", while 20,000 ms left gives 0, which becomes 1 and shows "0:01" instead
    // of "0:00".
    val turboMinutesLeft = if (turboBoosted) (((turboUntil - now) / 60000L).coerceAtLeast(1L)) else -1L
    val turboLabel = if (turboBoosted)
        "%d:%02d".format(Locale.ROOT, turboMinutesLeft / 60, turboMinutesLeft % 60) else null
    // Ad-free days left, rounded up
    val adfreeBonusDays: Int? = if (!premiumActiveNow && referral.adfreeUntil > now)
        (((referral.adfreeUntil - now + 86_399_999L) / 86_400_000L).toInt()) else null
    // Both offers use the same inputs and differ only in the place tag. The "home" offer goes to
    // VpnScreen and the "servers" offer goes to ServerSheet.
    val connectedOffer = AdsManager.turboOffer(referral, state, rewardedReady, "home", rewardedLoading)
    val serversOffer = AdsManager.turboOffer(referral, state, rewardedReady, "servers", rewardedLoading)

    val locations by VpnManager.locations.collectAsState()
    val selected: ServerLocation? by VpnManager.selected.collectAsState()
    val auto by VpnManager.auto.collectAsState()
    val lastError by VpnManager.lastError.collectAsState()
    val connectedSince by VpnManager.connectedSince.collectAsState()
    var uptime by remember { mutableStateOf<Long?>(null) }
    // A change of connectedSince cancels the old ticking loop. A null value clears uptime instead
    // of leaving the last reading shown. connectedSince is an elapsedRealtime value; uptime is in
    // seconds.
    LaunchedEffect(connectedSince) {
        val since = connectedSince
        if (since == null) {
            uptime = null
        } else {
            while (true) {
                // elapsedRealtime matches the clock connectedSince is measured on, so wall-clock
                // changes do not shift uptime. Integer division truncates, so 61,900 ms shows as
                // 61 seconds.
                uptime = (SystemClock.elapsedRealtime() - since) / 1000
                delay(1_000L)
            }
        }
    }
    // These flags live only in this composition and pick which overlay is drawn below. Several
    // overlays can be true at once and are then composed together.
    var showServers by remember { mutableStateOf(false) }
    var showLanguage by remember { mutableStateOf(false) }
    var showRefer by remember { mutableStateOf(false) }
    var connectedNotice by remember { mutableStateOf(false) }
    // Null means no redeem attempt yet; each opener resets it so the dialog does not show the
    // previous outcome.
    var referResult by remember { mutableStateOf<Boolean?>(null) }
    var showPremium by remember { mutableStateOf(false) }
    var vipBusy by remember { mutableStateOf(false) }
    var vipResult by remember { mutableStateOf<VipResult?>(null) }
    var showUpdate by remember { mutableStateOf(false) }

    val context = LocalContext.current
    // Read once and remembered, so a change to the lock while this screen stays composed is not
    // picked up.
    val locked = remember { LocaleManager.locked(context) }
    val config: RemoteConfig = RemoteConfigStore.current
    // The privacy entry needs both the remote switch and AdsManager reporting that privacy options
    // are required.
    val privacyEntry = config.ads.privacy_entry && AdsManager.privacyRequired()

    val quotaCfg: QuotaCfg by Quota.cfg.collectAsState()
    val used by Quota.used.collectAsState()
    val overPrompt by Quota.overPrompt.collectAsState()
    // Reruns on every VPN state change and on each 30-second tick of now.
    LaunchedEffect(state, now) { Quota.refresh() }
    // A new referral code or quota config syncs the day's usage with the server.
    LaunchedEffect(referral.code, quotaCfg) { Quota.sync() }
    // A null quotaUi hides the quota UI. It also suppresses the coffee banner and the invite
    // call-to-action passed to ReferralDialog.
    val quotaUi = if (quotaCfg.daily_mb > 0 && Quota.applies())
        QuotaUi(used, Quota.limitBytes(), quotaCfg) else null

    // opens a remote-config link; "premium" opens the premium sheet instead
    val openLink: (String) -> Unit = { url ->
        if (url == "premium" && config.premium.enabled) {
            // Cleared before opening so the sheet does not show a previous redemption result.
            vipResult = null
            showPremium = true
        } else {
            // The {code} placeholder is filled with the referral code, which becomes an empty
            // string when no code exists yet.
            openUrl(context, url.replace("{code}", referral.code))
        }
    }
    val onUpgrade = { openLink("premium") }

    // promos are never shown on Play installs
    val promos: List<PromoCfg> = remember(config.promos) {
        // The Play-install check runs again only when the promo config changes, because the list
        // is remembered on config.promos.
        if (ReferralRepository.isPlayInstall()) emptyList() else promoList(config)
    }

    // first promo for this place; ones needing a referral code are skipped while there is none
    fun findPromo(where: String): PromoCfg? = promos.firstOrNull { promo ->
        (promo.where == where || promo.where == "both") &&
            !(promo.url.contains("{code}") && referral.code.isBlank())
    }

    // Looked up on every recomposition because the match depends on referral.code as well as the
    // remembered list.
    val homePromo = findPromo("home")
    val overPromo = findPromo("over")
    // Keyed on quotaCfg and on whether quota UI shows, not on the usage numbers, so the card is
    // not rebuilt as usage grows.
    val coffeeBanner = remember(quotaCfg, quotaUi != null) {
        if (quotaUi != null && quotaCfg.coffee_on) buildCoffeeCard(quotaCfg) else null
    }
    // A matching promo takes priority over the coffee card. With neither one, the banner is null.
    val homeBanner = remember(homePromo, coffeeBanner) {
        if (homePromo != null) buildPromoCard(homePromo) else coffeeBanner
    }
    val overBanner = remember(overPromo, coffeeBanner) {
        if (overPromo != null) buildPromoCard(overPromo) else coffeeBanner
    }
    val onBannerClick: (PromoCfg?) -> Unit = { promo ->
        if (promo != null) {
            openLink(promo.url)
        } else {
            // A null promo means the coffee banner was tapped; without a coffee link it goes to the buy flow.
            if (quotaCfg.coffee_url.isNotBlank()) openUrl(context, quotaCfg.coffee_url.replace("{code}", referral.code))
            else if (config.premium.buy_url.isNotBlank() && referral.code.isNotBlank())
                // The coffee fallback tries, in order: coffee_url, then the buy page with the
                // referral code and the coffee plan suffix, and finally the premium sheet.
                openUrl(context, buyUrl(context, config.premium.buy_url, referral.code, "&plan=1m&coffee=1"))
            else { vipResult = null; showPremium = true }
        }
    }

    // Null without active premium. A lifetime plan gets a fixed string; otherwise the end date is
    // formatted in the device's default locale.
    val premiumLabel = if (!premiumActiveNow) {
        null
    } else if (referral.premiumLifetime) {
        stringResource(R.string.vip_lifetime)
    } else {
        stringResource(R.string.vip_until, formatDate(referral.premiumUntil, Locale.getDefault()))
    }

    // offer an update once the server list has loaded, outside Play installs and at most once
    // per every_hours after a "Later"
    LaunchedEffect(locations) {
        // Reads the config current when the server list changes, not the value captured at
        // composition. With every_hours = 24, a "Later" suppresses the prompt for 86,400,000 ms.
        val update = RemoteConfigStore.current.update
        if (locations.isNotEmpty() && !ReferralRepository.isPlayInstall() && update.isNewer() &&
            System.currentTimeMillis() - ReferralRepository.updatePromptAt > update.every_hours * 3_600_000L
        ) {
            showUpdate = true
        }
    }

    // Fires on each transition into Connected, not only on the first connection. The invite tip
    // shows at most once a day and is cleared in every other state.
    LaunchedEffect(state) {
        // onConnected runs before the invite check on every entry into Connected.
        if (state == VpnManager.State.Connected) {
            onConnected()
            if (ReferralRepository.shouldShowInviteCard) {
                connectedNotice = true
                ReferralRepository.markInviteCardShown()
            }
        } else {
            connectedNotice = false
        }
    }

    // Active premium removes the ad banner entirely.
    val adBanner: BannerCfg? = if (premiumActiveNow) null else bannerCfg(config)

    // The main button connects only from Disconnected; in every other state it disconnects.
    VpnScreen(
        state, selected, auto, uptime, lastError,
        { if (state == VpnManager.State.Disconnected) onConnect() else onDisconnect() },
        { showServers = true },
        { showLanguage = true },
        !locked || privacyEntry,
        { referResult = null; showRefer = true },
        referral, connectedNotice, { connectedNotice = false },
        connectedOffer, turboLabel, onWatchTurbo, adfreeBonusDays,
        config.premium.enabled, premiumActiveNow, premiumLabel,
        { vipResult = null; showPremium = true },
        quotaUi, onUpgrade,
        { referResult = null; showRefer = true },
        homeBanner, { onBannerClick(homePromo) },
        adBanner,
        {
            // A tap opens the banner's own URL when it has one; a null or blank URL falls back to
            // the upgrade path.
            val url = adBanner?.url
            if (!url.isNullOrBlank()) openUrl(context, url) else onUpgrade()
        }
    )

    if (overPrompt) {
        // The quota-over dialog is always laid out left to right, whatever the locale's direction.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            QuotaOverDialog(
                overBanner, quotaCfg,
                { referResult = null; showRefer = true },
                { onBannerClick(overPromo) },
                onUpgrade
            )
        }
    }

    // Collected whether or not the premium sheet is open, so the sheet gets current values as soon
    // as it appears.
    val offers by PlayBilling.offers.collectAsState()
    val billingBusy by PlayBilling.busy.collectAsState()
    val billingResult by PlayBilling.result.collectAsState()

    if (showPremium) {
        // This scope belongs to the showPremium branch. Closing the sheet removes it from
        // composition and cancels any redemption still running.
        val scope = rememberCoroutineScope()
        val premium: PremiumCfg = config.premium
        PremiumSheet(
            referral, vipBusy, vipResult, premium.telegram, premium.email,
            !ReferralRepository.isPlayInstall() && premium.buy_in_apk &&
                !premium.buy_url.isBlank() && !referral.code.isBlank(),
            ReferralRepository.isPlayInstall(), offers, billingBusy, billingResult,
            onBuyOffer,
            { code: String ->
                scope.launch {
                    vipBusy = true
                    // The finally block resets vipBusy whether redeemVip returns, throws or is
                    // cancelled, so the sheet never stays stuck busy.
                    try {
                        vipResult = ReferralRepository.redeemVip(code)
                    } finally {
                        vipBusy = false
                    }
                }
            },
            { openUrl(context, buyUrl(context, premium.buy_url, referral.code)) },
            { openUrl(context, "https://t.me/" + premium.telegram) },
            { openUrl(context, "mailto:" + premium.email) },
            { showPremium = false }
        )
    }

    if (showUpdate) {
        val update: UpdateCfg = config.update
        // Only "Later" and outside dismissal record the prompt time. "Install" does not, so the
        // prompt can return the next time the server list changes.
        val dismissUpdate = {
            showUpdate = false
            ReferralRepository.updatePromptAt = System.currentTimeMillis()
        }
        AlertDialog(
            onDismissRequest = dismissUpdate,
            confirmButton = {
                TextButton(onClick = {
                    showUpdate = false
                    openUrl(context, update.url)
                }) { Text(stringResource(R.string.update_install)) }
            },
            dismissButton = {
                TextButton(onClick = dismissUpdate) { Text(stringResource(R.string.update_later)) }
            },
            title = { Text(stringResource(R.string.update_title)) },
            text = { Text(stringResource(R.string.update_body)) },
            containerColor = ThemeColors.surface,
            titleContentColor = ThemeColors.titleColor(),
            textContentColor = ThemeColors.bodyColor()
        )
    }

    if (showServers) {
        // The current server id is passed only outside auto mode; in auto mode it is null. When
        // tiers is empty, the highest tier falls back to 3.
        ServerSheet(
            locations,
            if (!auto) selected?.id else null,
            { location: ServerLocation ->
                VpnManager.select(location)
                showServers = false
            },
            { showServers = false },
            auto,
            {
                VpnManager.selectAuto()
                showServers = false
            },
            !referral.turboNow(now),
            referral.tiers.maxOrNull() ?: 3,
            referral.turboNow(now),
            {
                showServers = false
                referResult = null
                showRefer = true
            },
            serversOffer,
            turboLabel,
            {
                showServers = false
                onWatchTurbo()
            }
        )
    }

    if (showRefer) {
        // This redeem has no busy flag. referResult is set when the call returns, and closing the
        // dialog cancels a pending call with this scope.
        val scope = rememberCoroutineScope()
        ReferralDialog(
            referral, ReferralRepository.inviteLink, onShare, onCopyLink,
            { code: String -> scope.launch { referResult = ReferralRepository.redeem(code) } },
            referResult,
            { showRefer = false },
            if (quotaUi != null) quotaCfg.invite_cta else null
        )
    }

    // Repeats the condition that enables the language button, so a stale showLanguage flag cannot
    // open the dialog once both options are off.
    if (showLanguage && (!locked || privacyEntry)) {
        LanguageDialog(
            { showLanguage = false },
            !locked,
            if (privacyEntry) {
                {
                    // The dialog closes first. Privacy options open only when the context is an
                    // Activity; otherwise the tap just closes the dialog.
                    showLanguage = false
                    (context as? Activity)?.let(AdsManager::showPrivacyOptions)
                }
            } else null
        )
    }
}

/**
 * runCatching discards any exception from startActivity, for example when no app handles the URL,
 * so a failed link simply does nothing. FLAG_ACTIVITY_NEW_TASK lets the call work from a context
 * that is not an Activity.
 */
fun openUrl(context: Context, url: String) {
    runCatching {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
