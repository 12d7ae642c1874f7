/*
 * Supplies a composable slot that makes one f1_2.b call with text picked from a QuotaCfg by
 * variant. It skips its group under the same flag check that the other slots use.
 */
package app.home

import L.f1_2
import androidx.compose.runtime.Composer
import com.galriria.vpn.data.QuotaCfg

class QuotaDialogSlot(quota: QuotaCfg, variant: Int) : Function3<Any?, Any?, Any?, Any?> {
    val quota: QuotaCfg = quota
    val variant: Int = variant

    override fun invoke(scopeArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        scopeArg as z.b0_2
        val composer = composerArg as Composer
        val flags = (changedArg as Number).toInt()
        if ((flags and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Variant 0 picks over_later, 1 picks over_invite and 2 picks over_buy, and any other
            // value falls back to over_invite.
            val quotaText = when (this.variant) {
                0 -> this.quota.over_later
                1 -> this.quota.over_invite
                2 -> this.quota.over_buy
                else -> this.quota.over_invite
            }
            // An unknown variant therefore shows over_invite in muted, while variant 1 shows the
            // same text in accent.
            val color = if (this.variant == 1 || this.variant == 2) HomePalette.accent else HomePalette.muted
            f1_2.b(
                quotaText,
                null, color,
                0L,
                null, null, 0L, null, 0L, 0,
                false, 0, 0, null,
                composer,
                384, 0,
                131066
            )
        }
        return Unit
    }
}
