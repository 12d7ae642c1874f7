/*
 * Hosts the app's single Compose screen and routes actions from it into the VPN, quota, referral,
 * billing and reminder singletons. If App initialisation failed, startup shows only an error
 * screen. Otherwise it loads server locations, bootstraps referral data, starts billing and
 * handles any reminder intent, then composes the main screen. Connecting passes through a quota
 * check and the system VPN consent dialog. A reminder asking to connect is held in
 * autoConnectPending until locations have loaded. Each resume checks for a flexible in-app update
 * and may ask for a store review.
 */
package com.galriria.vpn.ui

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewManagerFactory
import app.home.AppTheme
import app.home.ErrorContent
import app.home.MainScreenContent
import app.home.turboFlowCoroutine
import com.galriria.vpn.App
import com.galriria.vpn.R
import com.galriria.vpn.core.CrashReporter
import com.galriria.vpn.core.LocaleManager
import com.galriria.vpn.core.Quota
import com.galriria.vpn.core.ReminderScheduler
import com.galriria.vpn.core.VpnManager
import com.galriria.vpn.data.PlayBilling
import com.galriria.vpn.data.ReferralRepository
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * Lazy, so the update manager is created only when checkForUpdate first reads it.
     */
    private val appUpdateManager: AppUpdateManager by lazy { AppUpdateManagerFactory.create(this) }

    /**
     * Set once a flexible update flow is launched, so later resumes of this activity instance
     * don't prompt again.
     */
    private var updateFlowStarted = false

    /**
     * LocaleManager.wrap supplies the context used for all later resource lookups, so it must run
     * here, before onCreate resolves any strings.
     */
    public override fun attachBaseContext(newBase: Context) {
        LocaleManager.refreshLock()
        super.attachBaseContext(LocaleManager.wrap(newBase))
    }

    /**
     * Registered as a field initialiser because result launchers must be registered before the
     * activity starts. RESULT_OK means the user granted VPN consent. Any other result resets the
     * state to Disconnected and shows the permission error.
     */
    private val vpnPermission =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                VpnManager.start(this)
            } else {
                VpnManager.setState(VpnManager.State.Disconnected)
                VpnManager.setError(getString(R.string.error_vpn_permission))
            }
        }

    /**
     * The result is ignored, so the app carries on whether or not notifications are granted.
     */
    private val notifPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A failure in edge-to-edge setup is swallowed so it cannot stop startup.
        runCatching { enableEdgeToEdge() }
        ensureNotificationPermission()
        val initError = App.initError
        // A failed read yields null, which the main screen receives as "no crash log".
        val crashLog = runCatching { CrashReporter.read(this) }.getOrNull()
        // When initialisation failed, none of the steps below run: no locations, billing or
        // referral work.
        if (initError != null) {
            setContent { ErrorContent(initError) }
            return
        }
        loadServers()
        lifecycleScope.launch { ReferralRepository.bootstrap() }
        PlayBilling.start(this)
        // Covers a cold start from a reminder notification; onNewIntent covers an activity that
        // already exists.
        handleReminderIntent(intent)
        setContent { AppTheme { MainScreenContent(crashLog, this@MainActivity) } }
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent)
        handleReminderIntent(intent)
    }

    /**
     * The extra is removed after reading so the same intent cannot replay the event. For
     * "connect", if locations are already loaded it connects now. If the list is empty, it sets
     * autoConnectPending for loadServers to act on.
     */
    private fun handleReminderIntent(intent: Intent?) {
        val reminder = intent?.getStringExtra("from_reminder") ?: return
        intent.removeExtra("from_reminder")
        ReminderScheduler.cancelNotification(this)
        lifecycleScope.launch {
            runCatching { ReferralRepository.reminderEvent(reminder) }
        }
        if (reminder == "connect") {
            if (VpnManager.locations.value.isNotEmpty()) {
                connectIfIdle()
            } else {
                autoConnectPending = true
            }
        }
    }

    /**
     * Set by handleReminderIntent when a connect request arrives before locations exist; read and
     * cleared by loadServers.
     */
    @JvmField
    var autoConnectPending = false

    private fun loadServers() {
        lifecycleScope.launch {
            VpnManager.loadLocations(applicationContext)
            // Runs after loadLocations returns. The flag is cleared before connecting, so one
            // reminder causes at most one connect.
            if (autoConnectPending) {
                autoConnectPending = false
                connectIfIdle()
            }
        }
    }

    public override fun onResume() {
        super.onResume()
        checkForUpdate()
        maybeAskForReview()
    }

    /**
     * Errors from the update query are swallowed. A downloaded update is installed only while the
     * tunnel is not Connected; otherwise a later resume retries.
     */
    private fun checkForUpdate() {
        runCatching {
            appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
                if (info.installStatus() == InstallStatus.DOWNLOADED) {
                    // Finish a downloaded update only while the tunnel is not up
                    if (VpnManager.state.value != VpnManager.State.Connected) {
                        appUpdateManager.completeUpdate()
                    }
                } else if (!updateFlowStarted &&
                    info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                ) {
                    updateFlowStarted = true
                    runCatching {
                        appUpdateManager.startUpdateFlowForResult(
                            info,
                            AppUpdateType.FLEXIBLE,
                            this,
                            REQ_UPDATE
                        )
                    }
                }
            }
        }
    }

    private fun ensureNotificationPermission() {
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            notifPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * Asks only after five minutes of connection. For example, connecting at 1,000,000 ms and
     * resuming at 1,200,000 ms gives 200,000 < 300,000, so it returns. It also needs at least
     * three connects and canAskReview. markReviewAsked runs before the request, so a failed
     * request is not retried.
     */
    private fun maybeAskForReview() {
        if (VpnManager.state.value != VpnManager.State.Connected) return
        val since = VpnManager.connectedSince.value ?: return
        if (SystemClock.elapsedRealtime() - since < 5 * 60_000L) return
        val repo = ReferralRepository
        if (repo.connectCount < 3 || !repo.canAskReview) return
        repo.markReviewAsked()
        runCatching {
            val manager = ReviewManagerFactory.create(this)
            manager.requestReviewFlow().addOnSuccessListener { reviewInfo ->
                manager.launchReviewFlow(this, reviewInfo)
            }
        }
    }

    fun watchTurboVideo() {
        val state = VpnManager.state.value
        // Only one rewarded-ad flow runs at a time, and only from Disconnected or Connected.
        if (turboFlowRunning) return
        if (state != VpnManager.State.Disconnected && state != VpnManager.State.Connected) return
        // Set before launching, so a second tap during launch is rejected.
        turboFlowRunning = true
        // turboFlowCoroutine clears turboFlowRunning when it ends.
        lifecycleScope.launch(block = turboFlowCoroutine(this))
    }

    /**
     * Shared with turboFlowCoroutine, which receives this activity.
     */
    @JvmField
    var turboFlowRunning = false

    fun connect() {
        // Over quota, it only raises overPrompt for the UI and never starts the VPN.
        if (Quota.exceeded()) {
            Quota.overPrompt.value = true
            return
        }
        ensureNotificationPermission()
        // prepare returns null when consent is already held, so the service starts directly.
        // Otherwise the consent dialog result goes to vpnPermission.
        val prepareIntent: Intent? = VpnService.prepare(this)
        if (prepareIntent != null) vpnPermission.launch(prepareIntent)
        else VpnManager.start(this)
    }

    /**
     * Connects only from Disconnected, so a reminder cannot restart a tunnel that is connecting or
     * up.
     */
    fun connectIfIdle() {
        if (VpnManager.state.value == VpnManager.State.Disconnected) connect()
    }

    fun onConnected() {
        ReminderScheduler.recordConnected(this)
        // Referral errors are swallowed so they cannot disturb the connected flow.
        lifecycleScope.launch {
            runCatching { ReferralRepository.onConnected() }
        }
    }

    fun share(channel: String) {
        val cfg = Quota.cfg.value
        val repo = ReferralRepository
        // The custom template is used only for non-Play installs with a non-blank template and
        // code; {code} and {link} are substituted. Otherwise the text falls back to the share_text
        // resource formatted with the invite link.
        val providedText = if (!repo.isPlayInstall &&
            cfg.share_text.isNotBlank() && repo.status.value.code.isNotBlank()
        ) {
            cfg.share_text
                .replace("{code}", repo.status.value.code)
                .replace("{link}", repo.inviteLink)
        } else null
        val fullText = providedText ?: getString(R.string.share_text, repo.inviteLink)

        val targetIntent: Intent? = when (channel) {
            "whatsapp" -> {
                val encoded = Uri.encode(fullText)
                Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/?text=$encoded"))
            }
            "telegram" -> {
                val url = Uri.encode(repo.inviteLink)
                val text = Uri.encode(
                    providedText ?: getString(R.string.app_name)
                )
                Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/share/url?url=$url&text=$text"))
            }
            else -> null
        }
        // If the app-specific intent throws, for example when no app handles it, control falls
        // through to the generic chooser. An unknown channel goes straight to the chooser.
        if (targetIntent != null) {
            try {
                startActivity(targetIntent)
                return
            } catch (_: Throwable) { }
        }
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(Intent.EXTRA_TEXT, fullText)
        }
        // A failure to show the chooser is swallowed silently.
        try { startActivity(Intent.createChooser(sendIntent, getString(R.string.refer_share))) }
        catch (_: Throwable) { }
    }

    fun copyLink() {
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copies only the invite link, not the share text.
        cm.setPrimaryClip(ClipData.newPlainText("Corvane", ReferralRepository.inviteLink))
        Toast.makeText(this, R.string.refer_copied, Toast.LENGTH_SHORT).show()
    }

    private companion object {
        /**
         * Request code passed to startUpdateFlowForResult in checkForUpdate.
         */
        const val REQ_UPDATE = 7001
    }
}
