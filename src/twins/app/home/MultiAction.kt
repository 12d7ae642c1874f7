package app.home

import android.content.Context
import android.net.Uri
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import com.galriria.vpn.core.LocaleManager
import com.galriria.vpn.core.VpnManager
import com.galriria.vpn.data.BannerCfg
import com.galriria.vpn.data.PremiumCfg
import com.galriria.vpn.data.PromoCfg
import com.galriria.vpn.data.ReferralRepository
import com.galriria.vpn.data.ReferralStatus
import com.galriria.vpn.data.UpdateCfg
import java.util.Locale
import java.util.UUID

/**
 * The fields carry a different meaning per variant, so the order of constructor arguments must
 * match the branch that reads them.
 */
class MultiAction : R4.a_2<Any?> {
    val extra: Any?
    val callback: Any?
    val payload: Any?
    val variant: Int

    /**
     * This fixes variant 1, with the banner as payload, the context as extra and the fallback as
     * callback.
     */
    constructor(banner: BannerCfg?, context: Context, cb: R4.a_2<*>) {
        variant = 1
        this.payload = banner
        this.extra = context
        this.callback = cb
    }

    /**
     * o1 becomes callback, o2 payload and o3 extra. For variant 4, for example, that is the
     * callback, the Context and the UpdateCfg.
     */
    constructor(o1: Any?, o2: Any?, o3: Any?, i: Int) {
        variant = i
        callback = o1
        payload = o2
        extra = o3
    }

    // 0: action by VPN state, 1: banner, 2: premium purchase, 3: promo, 4: update, else: worker progress
    override fun invoke(): Any? {
        when (variant) {
            0 -> {
                val value = (extra as O.a0_2<*>).value as VpnManager.State
                val cb = callback as R4.a_2<*>
                // This depends on the declaration order of VpnManager.State. Ordinal 0 runs
                // payload, 1 and 2 run callback, and any other state does nothing.
                when (value.ordinal) {
                    0 -> (payload as R4.a_2<*>).invoke()
                    1 -> cb.invoke()
                    2 -> cb.invoke()
                    else -> {}
                }
                return E4.B_2.a
            }
            1 -> {
                val bannerCfg = payload as BannerCfg?
                val url = bannerCfg?.url ?: ""
                // A null or blank banner URL, or a Play install, runs the callback instead of
                // opening a link.
                if (!Z4.l_2.m0(url) && !ReferralRepository.isPlayInstall) {
                    HomeScreenKt.openUrl(extra as Context, url)
                } else {
                    (callback as R4.a_2<*>).invoke()
                }
                return E4.B_2.a
            }
            2 -> {
                val ctx = callback as Context
                var tag = LocaleManager.current(ctx)
                if (Z4.l_2.m0(tag)) {
                    tag = Locale.getDefault().toLanguageTag()
                }
                val langLower = tag.lowercase(Locale.ROOT)
                val pc = payload as PremiumCfg
                val buyUrl = pc.buy_url
                val referral = (extra as O.a0_2<*>).value as ReferralStatus
                // This builds the same URL as PremiumBuyAction, but with no gating checks and no
                // extra suffix.
                HomeScreenKt.openUrl(
                    ctx,
                    buyUrl + (if (Z4.l_2.c0(buyUrl, '?')) "&" else "?") + "code=" +
                        Uri.encode(referral.code) + "&lang=" + Uri.encode(langLower)
                )
                return E4.B_2.a
            }
            // The callback runs before payload receives the PromoCfg, which may be null.
            3 -> {
                (callback as R4.a_2<*>).invoke()
                (payload as R4.c_2<Any?, *>).invoke(extra as PromoCfg?)
                return E4.B_2.a
            }
            // The callback runs before the update URL opens.
            4 -> {
                (callback as R4.a_2<*>).invoke()
                val updateCfg = extra as UpdateCfg
                val ctx4 = payload as Context
                HomeScreenKt.openUrl(ctx4, updateCfg.url)
                return E4.B_2.a
            }
            else -> {
                val updater = callback as s2.p
                val id = payload as UUID
                val specId = id.toString()
                val progress = extra as i2.i_2
                val prefix = "Updating progress for " + id.toString() + " (" + progress + ")"
                val tag = s2.p.c
                i2.v_2.d().a(tag, prefix)
                val workDatabase: WorkDatabase = updater.a
                // c() comes before the work, p() only after it succeeds, and k() sits in finally,
                // so it runs on every path.
                workDatabase.c()
                try {
                    val workSpec = workDatabase.u().h(specId)
                    // A missing WorkSpec throws. The catch below logs the error and rethrows it.
                    if (workSpec == null) {
                        throw IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.")
                    }
                    // Progress is stored only when workSpec.b is 2. Other values log a warning and
                    // still reach p().
                    if (workSpec.b == 2) {
                        val progressEntry = r2.m_2(specId, progress)
                        val progressDao = workDatabase.t()
                        val progressDb: WorkDatabase = progressDao.o as WorkDatabase_Impl
                        // The progress write runs its own b(), c(), p() and k() sequence, nested
                        // inside the outer one.
                        progressDb.b()
                        progressDb.c()
                        try {
                            val insertAdapter = progressDao.p as r2.b_2
                            insertAdapter.h(progressEntry)
                            progressDb.p()
                        } finally {
                            progressDb.k()
                        }
                    } else {
                        i2.v_2.d().g(
                            tag,
                            "Ignoring setProgressAsync(...). WorkSpec (" + specId + ") is not in a RUNNING state."
                        )
                    }
                    workDatabase.p()
                } catch (th: Throwable) {
                    i2.v_2.d().c(tag, "Error updating Worker progress", th)
                    throw th
                } finally {
                    workDatabase.k()
                }
                // Unlike the other variants, this one returns null rather than E4.B_2.a.
                return null
            }
        }
    }
}
