/*
 * Draws one language row: it takes the Lang at the given index, shows its native name or
 * systemDefaultName, and uses surfaceSelected plus a check icon when lang.tag equals selectedTag.
 * Clicks go to a LanguageClickAction built from context, the Lang and onSelect. That action is
 * stored through the composer and reused until one of those three inputs is reported changed. The
 * row block and the inner column block each repeat one sequence: build a policy, read the key hash
 * and locals, materialize a modifier, call l(nodeFactory) or g0() depending on O_3, then apply
 * each value with O.d_2.P.
 */
package app.home

import L.f1_2
import android.content.Context
import com.galriria.vpn.core.LocaleManager

// One selectable row of the language list.
class LanguageRowItem(
    list: List<*>,
    systemDefaultName: String,
    selectedTag: String,
    context: Context,
    onSelect: Function0<Any?>,
) : kotlin.jvm.internal.Lambda<Any?>(4), Function4<Any?, Any?, Any?, Any?, Any?> {
    @JvmField
    val languages: List<*> = list

    @JvmField
    val systemDefaultName: String = systemDefaultName

    @JvmField
    val selectedTag: String = selectedTag

    @JvmField
    val context: Context = context

    @JvmField
    val onSelect: Function0<Any?> = onSelect

    override fun invoke(scopeArg: Any?, indexArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val itemScope = scopeArg as A.c_2
        val index = (indexArg as Number).toInt()
        val composer = composerArg as O.p
        val changed = (changedArg as Number).toInt()
        val dirty: Int
        // When changed has neither bit of 6 set, the result of composer.f(itemScope) adds 4 or 2;
        // for example, changed=0 with f true gives dirty=4.
        if ((changed and 6) == 0) {
            dirty = (if (composer.f(itemScope)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        // The index adds 32 or 16 only when changed has no bits in 0x30. If the value masked with
        // 0x93 equals 146 and B() is true, only P() runs. Example: changed=128 with f and d both
        // false gives 128|2|16=146.
        if (((if ((changed and 0x30) == 0) dirty or (if (composer.d(index)) 32 else 16) else dirty) and 0x93) == 146 &&
            composer.B()
        ) {
            composer.P()
        } else {
            // Every entry must be a LocaleManager.Lang; a different entry or an out-of-range index
            // throws here.
            val lang = languages[index] as LocaleManager.Lang
            composer.U(1900941196)
            // A blank tag stands for the system default language.
            val label = if (lang.tag.isBlank()) systemDefaultName else lang.native
            val modifier = a0.l_2.a
            val fillWidth = androidx.compose.foundation.layout.c_2.c(modifier, 1.0f)
            val corner = 14f
            val clipped = r0.d_2.Q(fillWidth, D.e_2.a(corner))
            // Selection is an exact string match of lang.tag against selectedTag; the same test
            // decides the check icon further down.
            val background = androidx.compose.foundation.a_2.b(
                clipped, if (lang.tag == selectedTag) AppColors.surfaceSelected else AppColors.surface,
                h0.q_2.a
            )
            composer.U(-631406075)
            // The non-short-circuit or runs all three checks. The action is rebuilt only when one
            // of them is true or K() returns O.l_2.a; otherwise the stored action is reused.
            val invalid = composer.h(context) or composer.f(lang) or composer.f(onSelect)
            var remembered = composer.K()
            if (invalid || remembered === O.l_2.a) {
                remembered = LanguageClickAction(context, lang, onSelect)
                composer.d0(remembered)
            }
            val onClick = remembered as Function0<Any?>
            composer.p(false)
            val rowModifier = androidx.compose.foundation.layout.b_2.g(
                androidx.compose.foundation.a_2.e(background, false, null, onClick, 7), corner, corner
            )
            val centerVertically = a0.b_2.y
            val rowPolicy = z.Z_2.b(z.i_2.g(12f), centerVertically, composer, 54)
            val rowKeyHash = composer.P_3
            val rowLocals = composer.m()
            val rowMaterialized = a0.a_2.c(composer, rowModifier)
            val nodeFactory = z0.j.b
            composer.X()
            if (composer.O_3) {
                composer.l(nodeFactory)
            } else {
                composer.g0()
            }
            val setMeasurePolicy = z0.j.f
            O.d_2.P(composer, setMeasurePolicy, rowPolicy)
            val setLocals = z0.j.e
            O.d_2.P(composer, setLocals, rowLocals)
            val setKeyHash = z0.j.g
            // The key hash is passed to r0.a_2.l only when O_3 is true or K() differs from it.
            if (composer.O_3 || composer.K() != rowKeyHash) {
                r0.a_2.l(rowKeyHash, composer, rowKeyHash, setKeyHash)
            }
            val setModifier = z0.j.d
            O.d_2.P(composer, setModifier, rowMaterialized)
            val columnModifier = z.b0_2.a()
            val columnPolicy = z.p.a(z.i_2.c, a0.b_2.z, composer, 0)
            val columnKeyHash = composer.P_3
            val columnLocals = composer.m()
            val columnMaterialized = a0.a_2.c(composer, columnModifier)
            composer.X()
            if (composer.O_3) {
                composer.l(nodeFactory)
            } else {
                composer.g0()
            }
            // The column reuses the row's setters and nodeFactory but supplies its own policy,
            // locals and modifier.
            O.d_2.P(composer, setMeasurePolicy, columnPolicy)
            O.d_2.P(composer, setLocals, columnLocals)
            if (composer.O_3 || composer.K() != columnKeyHash) {
                r0.a_2.l(columnKeyHash, composer, columnKeyHash, setKeyHash)
            }
            O.d_2.P(composer, setModifier, columnMaterialized)
            f1_2.b(
                label, null, AppColors.textPrimary, v2.n_2.v(16), N0.k_2.r, null, 0L, null, 0L, 0, false, 0, 0,
                null, composer, 200064, 0, 131026
            )
            composer.p(true)
            composer.U(-2111864864)
            if (lang.tag == selectedTag) {
                val checkIcon = r2.f_2.m0()
                val tint = AppColors.success
                L.H_2.a(checkIcon, null, androidx.compose.foundation.layout.c_2.h(modifier, 22f), tint, composer, 3504, 0)
            }
            composer.p(false)
            composer.p(true)
            // This spacer comes after the row's final p(true), so it is a sibling of the row and
            // is not placed inside it.
            z.b_2.a(composer, androidx.compose.foundation.layout.c_2.e(modifier, 8f))
            composer.p(false)
        }
        return Unit
    }
}
