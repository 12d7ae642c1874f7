/*
 * Supplies five shared composable content lambdas, each taking the scope, the Composer and the
 * changed flags as Function3 arguments. On each call, invoke casts the scope to a type chosen by
 * variant. It then either skips the group or makes one f1_2.b call with the result of r2.f_2.E0
 * for that variant's id, a HomePalette colour and that variant's trailing integer arguments.
 * Variant 1 follows that call with z.b_2.a on a value built from 12f. The companion builds each
 * instance once, so callers reuse the same objects instead of allocating a lambda on each use.
 */
package app.home

import L.f1_2
import androidx.compose.runtime.Composer

class ComposeSlotLambda(val variant: Int) :
    Function3<Any?, Any?, Any?, Any?> {

    /**
     * The five shared instances cover variants 0 to 4, and variant 4, like any value outside 0 to
     * 3, reaches the else branch of invoke.
     */
    companion object {
        val buttonSlot = ComposeSlotLambda(0)
        val itemSlot = ComposeSlotLambda(1)
        val textButtonSlot = ComposeSlotLambda(2)
        val textButtonAltSlot = ComposeSlotLambda(3)
        val itemAltSlot = ComposeSlotLambda(4)
    }

    /**
     * composerArg must be the composer and changedArg a Number of flags, or a cast throws. scopeArg
     * is only cast for its type, and every branch returns Unit.
     */
    override fun invoke(scopeArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        // Variants 0, 2 and 3 cast the scope to z.b0_2, while variant 1 and the else branch cast
        // it to A.c_2, so handing a slot to a caller with the other scope type throws
        // ClassCastException.
        when (variant) {
            0 -> {
                scopeArg as z.b0_2
                val composer = composerArg as Composer
                val changed = (changedArg as Number).toInt()
                // When the masked flags equal 16 and composer.skipping is true, only
                // skipToGroupEnd() runs and no text is emitted. Any other flags always draw the
                // text.
                if ((changed and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    f1_2.b(
                        r2.f_2.E0(2131755087, composer),
                        null,
                        HomePalette.buttonText,
                        0L,
                        null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        composer,
                        384, 0, 131066
                    )
                }
            }

            1 -> {
                scopeArg as A.c_2
                val composer = composerArg as Composer
                val changed = (changedArg as Number).toInt()
                if ((changed and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Unlike variants 0, 2 and 3, this call passes v2.n_2.v(18) and N0.k_2.s in
                    // the fourth and fifth positions and ends with 200064 and 131026.
                    f1_2.b(
                        r2.f_2.E0(2131755122, composer),
                        null,
                        HomePalette.title,
                        v2.n_2.v(18),
                        N0.k_2.s, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
                        200064, 0, 131026
                    )
                    // The extra call with 12f follows the title and runs only in the drawing
                    // branch, so a pass that calls skipToGroupEnd() emits neither.
                    z.b_2.a(
                        composer,
                        androidx.compose.foundation.layout.c_2.e(a0.l_2.a, 12f)
                    )
                }
            }

            2 -> {
                scopeArg as z.b0_2
                val composer = composerArg as Composer
                val changed = (changedArg as Number).toInt()
                if ((changed and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Variants 2 and 3 differ only in the id passed to r2.f_2.E0 and in using
                    // HomePalette.accent here against HomePalette.muted there.
                    f1_2.b(
                        r2.f_2.E0(2131755394, composer),
                        null,
                        HomePalette.accent,
                        0L,
                        null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        composer,
                        384, 0, 131066
                    )
                }
            }

            3 -> {
                scopeArg as z.b0_2
                val composer = composerArg as Composer
                val changed = (changedArg as Number).toInt()
                if ((changed and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    f1_2.b(
                        r2.f_2.E0(2131755395, composer),
                        null,
                        HomePalette.muted,
                        0L,
                        null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        composer,
                        384, 0, 131066
                    )
                }
            }

            else -> {
                scopeArg as A.c_2
                val composer = composerArg as Composer
                val changed = (changedArg as Number).toInt()
                if ((changed and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // This branch puts v2.n_2.v(14) in the fourth position instead of 0L and ends
                    // with 3456 and 131058.
                    f1_2.b(
                        r2.f_2.E0(2131755303, composer),
                        null,
                        HomePalette.muted,
                        v2.n_2.v(14),
                        null, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
                        3456, 0, 131058
                    )
                }
            }
        }
        return Unit
    }
}
