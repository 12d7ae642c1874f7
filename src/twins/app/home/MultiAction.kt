/*
 * Groups several zero-argument actions into one Function0 whose behaviour depends on variant.
 * callback, payload and extra hold different types for each variant and are cast only inside
 * invoke, so a mismatched argument fails at call time, not at construction. Variants 1, 2 and 4
 * open a URL through HomeScreenKt.openUrl. The last branch records worker progress in the
 * androidx.work WorkDatabase, inside a c() call paired with a k() call.
 */
package app.home

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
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

class MultiAction : Function0<Any?> {
    val extra: Any?
    val callback: Any?
    val payload: Any?
    val variant: Int

    /**
     * Fixes variant 1 and places the banner in payload and the Context in extra, which are the
     * slots the variant 1 branch reads.
     */
    constructor(banner: BannerCfg?, context: Context, cb: Function0<*>) {
        variant = 1
        this.payload = banner
        this.extra = context
        this.callback = cb
    }

    /**
     * The arguments become callback, payload and extra in that order. For variant 4, for example,
     * that is the callback, the Context and the UpdateCfg.
     */
    constructor(callback: Any?, payload: Any?, extra: Any?, variant: Int) {
        this.variant = variant
        this.callback = callback
        this.payload = payload
        this.extra = extra
    }

    // 0: action by VPN state, 1: banner, 2: premium purchase, 3: promo, 4: update, else: worker progress
    override fun invoke(): Any? {
        when (variant) {
            0 -> {
                val value = (extra as MutableState<*>).value as VpnManager.State
                val cb = callback as Function0<*>
                // Ordinal 0 runs payload, ordinals 1 and 2 run callback, and any later ordinal
                // does nothing.
                when (value.ordinal) {
                    0 -> (payload as Function0<*>).invoke()
                    1 -> cb.invoke()
                    2 -> cb.invoke()
                    else -> {}
                }
                return Unit
            }
            1 -> {
                val bannerCfg = payload as BannerCfg?
                val url = bannerCfg?.url ?: ""
                // A null banner, a blank url or a Play install runs callback instead of opening
                // the link.
                if (!url.isBlank() && !ReferralRepository.isPlayInstall) {
                    HomeScreenKt.openUrl(extra as Context, url)
                } else {
                    (callback as Function0<*>).invoke()
                }
                return Unit
            }
            2 -> {
                val ctx = callback as Context
                var tag = LocaleManager.current(ctx)
                if (tag.isBlank()) {
                    tag = Locale.getDefault().toLanguageTag()
                }
                // A tag of "en-US" becomes "en-us". With buy_url "/buy" the result is
                // "/buy?code=AB&lang=en-us", and with "/buy?p=1" the separator becomes "&".
                val langLower = tag.lowercase(Locale.ROOT)
                val buyUrl = (payload as PremiumCfg).buy_url
                val referral = (extra as MutableState<*>).value as ReferralStatus
                HomeScreenKt.openUrl(
                    ctx,
                    buyUrl + (if (buyUrl.contains('?')) "&" else "?") + "code=" +
                        Uri.encode(referral.code) + "&lang=" + Uri.encode(langLower)
                )
                return Unit
            }
            // callback runs first, and then payload receives extra cast to PromoCfg?, so a null
            // promo is passed on to it unchanged.
            3 -> {
                (callback as Function0<*>).invoke()
                (payload as Function1<Any?, *>).invoke(extra as PromoCfg?)
                return Unit
            }
            4 -> {
                (callback as Function0<*>).invoke()
                // callback has already run before this cast, so a null or wrong extra throws after
                // callback's effects have happened.
                val updateCfg = extra as UpdateCfg
                val ctx = payload as Context
                HomeScreenKt.openUrl(ctx, updateCfg.url)
                return Unit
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
                // c() is matched by k() in the finally block, so k() runs whether the spec is
                // missing, ignored or stored, while p() runs only on the path that reaches the end
                // of the try.
                workDatabase.c()
                try {
                    val workSpec = workDatabase.u().h(specId)
                    // A missing WorkSpec for this id throws, and the catch below logs it before
                    // rethrowing.
                    if (workSpec == null) {
                        throw IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.")
                    }
                    // Progress is stored only when b equals 2, and any other value takes the
                    // not-RUNNING log and skips the insert.
                    if (workSpec.b == 2) {
                        val progressEntry = r2.m_2(specId, progress)
                        val progressDao = workDatabase.t()
                        val progressDb: WorkDatabase = progressDao.o as WorkDatabase_Impl
                        // The progress database gets its own b() and c() before the insert, with
                        // p() inside the try and k() in finally, all nested within the outer pair.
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
                    // Rethrowing after the log passes the failure to the caller, and the finally
                    // block still runs k().
                    throw th
                } finally {
                    workDatabase.k()
                }
                // Unlike the other variants, this one returns null rather than Unit.
                return null
            }
        }
    }
}
