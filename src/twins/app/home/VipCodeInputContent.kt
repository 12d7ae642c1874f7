/*
 * Draws the code form: a spacer, a text field bound to a remembered string state, a button, and an
 * optional result message. Typing reaches codeState through StateValueSetter, and a tap runs
 * SubmitCodeAction with onCodeChanged and codeState. isReadOnly acts as the loading flag. While it
 * is true, the button is disabled, shows L.M0_2 instead of its label, and the result message is
 * hidden. When vipResult is present, its ok flag picks the success or error colour.
 */
package app.home

import L.f1_2
import androidx.compose.runtime.MutableState
import com.galriria.vpn.data.VipResult

// Code field, submit button and result message of the VIP code dialog.
class VipCodeInputContent(
    @JvmField val isReadOnly: Boolean,
    @JvmField val onCodeChanged: Function1<Any?, Any?>,
    @JvmField val vipResult: VipResult?,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as O.p
        // Only P() runs when the low two bits of changed equal 2 and B() is true; for example,
        // changed=2 or changed=6.
        if (((changedArg as Number).toInt() and 3) == 2 && composer.B()) {
            composer.P()
        } else {
            val modifier = a0.l_2.a
            z.b_2.a(composer, androidx.compose.foundation.layout.c_2.e(modifier, 16f))
            val inputs = arrayOfNulls<Any>(0)
            composer.U(-1818578487)
            var rememberedInit = composer.K()
            val empty = O.l_2.a
            // StateInitializer(2) is created only when K() returns O.l_2.a and is reused
            // afterwards; inputs is an empty array.
            if (rememberedInit === empty) {
                rememberedInit = StateInitializer(2)
                composer.d0(rememberedInit)
            }
            val init = rememberedInit as Function0<Any?>
            composer.p(false)
            val codeState = r3.c_2.D(inputs, null, init, composer, 3072, 6) as MutableState<Any?>
            // The state must hold a String, or this cast throws.
            val code = codeState.value as String
            val keyboardOptions = E.Z_2(1, 126)
            val textColor = AppColors.textPrimary
            val accent = AppColors.accent
            val colors = L.w0.c(textColor, textColor, accent, accent, AppColors.surfaceSelected, composer)
            val fieldModifier = androidx.compose.foundation.layout.c_2.c(modifier, 1.0f)
            composer.U(-1818574808)
            // Only codeState is checked, so the setter is rebuilt only when the state object
            // itself is reported changed.
            val stateChanged = composer.f(codeState)
            var rememberedChange = composer.K()
            if (stateChanged || rememberedChange === empty) {
                rememberedChange = StateValueSetter(codeState, 1)
                composer.d0(rememberedChange)
            }
            val onValueChange = rememberedChange as Function1<Any?, Any?>
            composer.p(false)
            L.C0_2.a(
                code, onValueChange, fieldModifier, false, null, VipCodeSingletons.placeholder, null, keyboardOptions,
                null, true, 0, 0, null, colors, composer, 12583296
            )
            z.b_2.a(composer, androidx.compose.foundation.layout.c_2.e(modifier, 10f))
            val loading = isReadOnly
            val enabled: Boolean
            if (!loading) {
                // The code needs at least 12 letters or digits.
                val current = codeState.value as String
                var count = 0
                // Separators are not counted. "ABCD-EFGH-IJKL" has 14 characters but 12 letters or
                // digits, which is enough; "ABCD-EFGH" gives 8 and leaves the button disabled.
                for (i in 0 until current.length) {
                    if (Character.isLetterOrDigit(current[i])) {
                        count++
                    }
                }
                if (count >= 12) {
                    enabled = true
                } else {
                    enabled = false
                }
            } else {
                enabled = false
            }
            val buttonWidth = androidx.compose.foundation.layout.c_2.c(modifier, 1.0f)
            val corner = 14f
            val buttonBackground = androidx.compose.foundation.a_2.b(
                r0.d_2.Q(buttonWidth, D.e_2.a(corner)),
                if (enabled) AppColors.accent else h0.v_2.c(AppColors.accent, 0.4f), h0.q_2.a
            )
            composer.U(-1818537626)
            // Both values captured by SubmitCodeAction are checked, so the stored action is
            // replaced whenever either one is reported changed.
            val submitChanged = composer.f(onCodeChanged) or composer.f(codeState)
            var rememberedClick = composer.K()
            if (submitChanged || rememberedClick === empty) {
                rememberedClick = SubmitCodeAction(onCodeChanged, codeState, 0)
                composer.d0(rememberedClick)
            }
            val onClick = rememberedClick as Function0<Any?>
            composer.p(false)
            val buttonModifier = androidx.compose.foundation.layout.b_2.h(
                androidx.compose.foundation.a_2.e(buttonBackground, enabled, null, onClick, 6), 0.0f, corner, 1
            )
            val boxPolicy = z.m_2.e(a0.b_2.s, false)
            val keyHash = composer.P_3
            val locals = composer.m()
            val materialized = a0.a_2.c(composer, buttonModifier)
            val nodeFactory = z0.j.b
            composer.X()
            if (composer.O_3) {
                composer.l(nodeFactory)
            } else {
                composer.g0()
            }
            O.d_2.P(composer, z0.j.f, boxPolicy)
            O.d_2.P(composer, z0.j.e, locals)
            val setKeyHash = z0.j.g
            if (composer.O_3 || composer.K() != keyHash) {
                r0.a_2.l(keyHash, composer, keyHash, setKeyHash)
            }
            O.d_2.P(composer, z0.j.d, materialized)
            // The button content depends on the same loading flag that disabled the button above.
            if (loading) {
                composer.U(828302247)
                val spinnerColor = AppColors.onAccent
                L.M0_2.a(androidx.compose.foundation.layout.c_2.h(modifier, 20f), spinnerColor, 2f, 0L, 0, composer, 438)
                composer.p(false)
            } else {
                composer.U(828444506)
                f1_2.b(
                    r2.f_2.E0(2131755397, composer), null, AppColors.onAccent, v2.n_2.v(15), N0.k_2.t, null, 0L,
                    null, 0L, 0, false, 0, 0, null, composer, 200064, 0, 131026
                )
                composer.p(false)
            }
            composer.p(true)
            val result = vipResult
            // The message is only drawn when a result exists and loading is false.
            if (result != null && !loading) {
                z.b_2.a(composer, androidx.compose.foundation.layout.c_2.e(modifier, 8f))
                f1_2.b(
                    VipResultText.message(result, composer), null,
                    if (result.ok) AppColors.success else AppColors.error, v2.n_2.v(13), null, null, 0L, null, 0L,
                    0, false, 0, 0, null, composer, 3072, 0, 131058
                )
            }
        }
        return Unit
    }
}
