package app.home

import L.f1_2

/**
 * One class serves five slot bodies. The variant picks the body in invoke, and any value of 4 or
 * above takes the else branch.
 */
class ComposeSlotLambda(val variant: Int) :
    R4.f_2<Any?, Any?, Any?, Any?> {

    /**
     * These are shared instances with fixed variants. A new variant needs its own branch before
     * else, or it renders like itemAltSlot.
     */
    companion object {
        val buttonSlot = ComposeSlotLambda(0)
        val itemSlot = ComposeSlotLambda(1)
        val textButtonSlot = ComposeSlotLambda(2)
        val textButtonAltSlot = ComposeSlotLambda(3)
        val itemAltSlot = ComposeSlotLambda(4)
    }

    /**
     * p2 must be the composer and p3 a Number of flags, or a cast throws. p1 is only cast for its
     * type, and every branch returns E4.B_2.a.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (variant) {
            0 -> {
                p1 as z.b0_2
                val composer = p2 as O.p
                val changed2 = (p3 as Number).toInt()
                // When the masked flags equal 16 and composer.B() is true, only P() runs and no
                // text is emitted. Any other flags always draw the text.
                if ((changed2 and 17) == 16 && composer.B()) {
                    composer.P()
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
                p1 as A.c_2
                val composer = p2 as O.p
                val changed2 = (p3 as Number).toInt()
                if ((changed2 and 17) == 16 && composer.B()) {
                    composer.P()
                } else {
                    // This is the same text call as the button slots, but it passes
                    // HomePalette.title, a size from v2.n_2.v(18) and N0.k_2.s.
                    f1_2.b(
                        r2.f_2.E0(2131755122, composer),
                        null,
                        HomePalette.title,
                        v2.n_2.v(18),
                        N0.k_2.s, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
                        200064, 0, 131026
                    )
                    // The extra call with 12f follows the title and runs only in the drawing
                    // branch, so a pass that calls P() emits neither.
                    z.b_2.a(
                        composer,
                        androidx.compose.foundation.layout.c_2.e(a0.l_2.a, 12f)
                    )
                }
            }

            // Variants 2 and 3 differ only in the string id and the color: accent here, muted
            // below.
            2 -> {
                p1 as z.b0_2
                val composer = p2 as O.p
                val changed2 = (p3 as Number).toInt()
                if ((changed2 and 17) == 16 && composer.B()) {
                    composer.P()
                } else {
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
                p1 as z.b0_2
                val composer = p2 as O.p
                val changed2 = (p3 as Number).toInt()
                if ((changed2 and 17) == 16 && composer.B()) {
                    composer.P()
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
                // This covers variant 4 and any unknown value. It passes a size from v2.n_2.v(14)
                // in muted color.
                p1 as A.c_2
                val composer = p2 as O.p
                val changed2 = (p3 as Number).toInt()
                if ((changed2 and 17) == 16 && composer.B()) {
                    composer.P()
                } else {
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
        return E4.B_2.a
    }
}
