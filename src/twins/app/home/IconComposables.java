/*
 * Draws one small piece of Compose content per kind: kind 0 a vector named Filled.Language, kind 1
 * a vector named Filled.Close, kinds 2, 3 and 5 text looked up through r2.f_2.E0, and kind 4 a
 * fixed literal string. The six shared instances are made in the static block. invoke reads the
 * composer and the changed int from its two arguments. Every branch repeats the same guard, which
 * calls composer.P() instead of drawing. Both vectors are built on first use and kept in static
 * fields for later calls.
 */
package app.home;

import L.f1_2;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class IconComposables implements Function2 {
    public static final IconComposables closeIcon;
    public static final IconComposables defaultText;
    public static final IconComposables keyText;
    public static final IconComposables languageIcon;
    public static final IconComposables textSlot;
    public static final IconComposables textSlotB;
    /**
     * Selects the branch in invoke. Kinds 0 to 4 have their own case, and any other value, such as
     * 5, draws the default text.
     */
    public final int kind;

    static {
        // Field order and kind numbers differ (textSlot is kind 2, languageIcon kind 0), so match
        // fields by their constructor argument, not by position.
        textSlot = new IconComposables(2);
        textSlotB = new IconComposables(3);
        languageIcon = new IconComposables(0);
        closeIcon = new IconComposables(1);
        keyText = new IconComposables(4);
        defaultText = new IconComposables(5);
    }

    public IconComposables(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        O.p composer = (O.p) obj;
        // obj2 must be a Number, or the cast throws; only the low two bits of its int value are
        // tested below.
        int changed = ((Number) obj2).intValue();
        switch (this.kind) {
            case 0:
                // Drawing happens unless the low two bits of changed equal 2 and composer.B()
                // returns true. For example, changed 6 has low bits 2, so the outcome depends on
                // composer.B(), while changed 5 has low bits 1 and always draws.
                if ((changed & 3) != 2 || !composer.B()) {
                    // The vector is cached in T4.a_2.b, so the path below is built only while that
                    // field is null; later calls reuse the stored n0.g_2.
                    n0.g_2 icon = T4.a_2.b;
                    if (icon == null) {
                        n0.f_2 builder = new n0.f_2("Filled.Language", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                        int fillType = n0.H_2.a;
                        h0.V_2 fill = new h0.V_2(h0.v_2.b);
                        O.l0_2 path = new O.l0_2(2);
                        path.m(11.99f, 2.0f);
                        path.h(6.47f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f);
                        path.n(4.47f, 10.0f, 9.99f, 10.0f);
                        path.h(17.52f, 22.0f, 22.0f, 17.52f, 22.0f, 12.0f);
                        // nodes is the list the path calls append to. One n0.q_2 is added to it
                        // directly here, so this line must stay between the preceding call and
                        // path.g() to keep that node in its place in the sequence.
                        ArrayList nodes = path.a_5;
                        nodes.add(new n0.q_2(17.52f, 2.0f, 11.99f, 2.0f));
                        path.g();
                        path.m(18.92f, 8.0f);
                        path.k(-2.95f);
                        path.i(-0.32f, -1.25f, -0.78f, -2.45f, -1.38f, -3.56f);
                        path.i(1.84f, 0.63f, 3.37f, 1.91f, 4.33f, 3.56f);
                        path.g();
                        path.m(12.0f, 4.04f);
                        path.i(0.83f, 1.2f, 1.48f, 2.53f, 1.91f, 3.96f);
                        path.k(-3.82f);
                        path.i(0.43f, -1.43f, 1.08f, -2.76f, 1.91f, -3.96f);
                        path.g();
                        path.m(4.26f, 14.0f);
                        path.h(4.1f, 13.36f, 4.0f, 12.69f, 4.0f, 12.0f);
                        path.n(0.1f, -1.36f, 0.26f, -2.0f);
                        path.k(3.38f);
                        path.i(-0.08f, 0.66f, -0.14f, 1.32f, -0.14f, 2.0f);
                        path.i(0.0f, 0.68f, 0.06f, 1.34f, 0.14f, 2.0f);
                        path.l(4.26f, 14.0f);
                        path.g();
                        path.m(5.08f, 16.0f);
                        path.k(2.95f);
                        path.i(0.32f, 1.25f, 0.78f, 2.45f, 1.38f, 3.56f);
                        path.i(-1.84f, -0.63f, -3.37f, -1.9f, -4.33f, -3.56f);
                        path.g();
                        path.m(8.03f, 8.0f);
                        path.l(5.08f, 8.0f);
                        path.i(0.96f, -1.66f, 2.49f, -2.93f, 4.33f, -3.56f);
                        path.h(8.81f, 5.55f, 8.35f, 6.75f, 8.03f, 8.0f);
                        path.g();
                        path.m(12.0f, 19.96f);
                        path.i(-0.83f, -1.2f, -1.48f, -2.53f, -1.91f, -3.96f);
                        path.k(3.82f);
                        path.i(-0.43f, 1.43f, -1.08f, 2.76f, -1.91f, 3.96f);
                        path.g();
                        path.m(14.34f, 14.0f);
                        path.l(9.66f, 14.0f);
                        path.i(-0.09f, -0.66f, -0.16f, -1.32f, -0.16f, -2.0f);
                        path.i(0.0f, -0.68f, 0.07f, -1.35f, 0.16f, -2.0f);
                        path.k(4.68f);
                        path.i(0.09f, 0.65f, 0.16f, 1.32f, 0.16f, 2.0f);
                        path.i(0.0f, 0.68f, -0.07f, 1.34f, -0.16f, 2.0f);
                        path.g();
                        path.m(14.59f, 19.56f);
                        path.i(0.6f, -1.11f, 1.06f, -2.31f, 1.38f, -3.56f);
                        path.k(2.95f);
                        path.i(-0.96f, 1.65f, -2.49f, 2.93f, -4.33f, 3.56f);
                        path.g();
                        path.m(16.36f, 14.0f);
                        path.i(0.08f, -0.66f, 0.14f, -1.32f, 0.14f, -2.0f);
                        path.i(0.0f, -0.68f, -0.06f, -1.34f, -0.14f, -2.0f);
                        path.k(3.38f);
                        path.i(0.16f, 0.64f, 0.26f, 1.31f, 0.26f, 2.0f);
                        path.n(-0.1f, 1.36f, -0.26f, 2.0f);
                        path.k(-3.38f);
                        path.g();
                        // Reads nodes only after every path call, so the builder receives all of
                        // them together with fill before builder.b() produces the vector.
                        n0.f_2.a(builder, nodes, fill);
                        icon = builder.b();
                        T4.a_2.b = icon;
                    }
                    // Passes the cached icon, a resource string from r2.f_2.E0 and
                    // ThemeColors.text to L.H_2.a.
                    L.H_2.a(icon, r2.f_2.E0(2131755122, composer), null, ThemeColors.text, composer, 3072, 4);
                    break;
                } else {
                    composer.P();
                    break;
                }
            case 1:
                if ((changed & 3) != 2 || !composer.B()) {
                    // Same lazy build as kind 0, but cached in v2.n_2.a_5.
                    n0.g_2 icon = v2.n_2.a_5;
                    if (icon == null) {
                        n0.f_2 builder = new n0.f_2("Filled.Close", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                        int fillType = n0.H_2.a;
                        h0.V_2 fill = new h0.V_2(h0.v_2.b);
                        O.l0_2 path = new O.l0_2(2);
                        path.m(19.0f, 6.41f);
                        path.l(17.59f, 5.0f);
                        path.l(12.0f, 10.59f);
                        path.l(6.41f, 5.0f);
                        path.l(5.0f, 6.41f);
                        path.l(10.59f, 12.0f);
                        path.l(5.0f, 17.59f);
                        path.l(6.41f, 19.0f);
                        path.l(12.0f, 13.41f);
                        path.l(17.59f, 19.0f);
                        path.l(19.0f, 17.59f);
                        path.l(13.41f, 12.0f);
                        path.g();
                        n0.f_2.a(builder, path.a_5, fill);
                        icon = builder.b();
                        v2.n_2.a_5 = icon;
                    }
                    // Unlike kind 0, this passes null instead of a resource string and supplies
                    // c_2.h(a0.l_2.a, 18) in the third position.
                    L.H_2.a(icon, null, androidx.compose.foundation.layout.c_2.h(a0.l_2.a, 18), ThemeColors.text, composer, 3504, 0);
                    break;
                } else {
                    composer.P();
                    break;
                }
            case 2:
                if ((changed & 3) != 2 || !composer.B()) {
                    // Kinds 2 and 3 differ only in the resource id given to r2.f_2.E0, and both
                    // pass 0L where kinds 4 and 5 pass ThemeColors.text.
                    f1_2.b(r2.f_2.E0(2131755396, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.P();
                    break;
                }
            case 3:
                if ((changed & 3) != 2 || !composer.B()) {
                    f1_2.b(r2.f_2.E0(2131755393, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.P();
                    break;
                }
            case 4:
                if ((changed & 3) != 2 || !composer.B()) {
                    // A literal string shown as is, with no resource lookup, and ThemeColors.text
                    // in the third argument.
                    f1_2.b("SKY-XXXX-XXXX-XXXX", null, ThemeColors.text, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 390, 0, 131066);
                    break;
                } else {
                    composer.P();
                    break;
                }
            default:
                if ((changed & 3) != 2 || !composer.B()) {
                    f1_2.b(r2.f_2.E0(2131755322, composer), null, ThemeColors.text, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 384, 0, 131066);
                    break;
                } else {
                    composer.P();
                    break;
                }
        }
        // Every branch, including the guarded ones, falls through to this single Unit return.
        return Unit.INSTANCE;
    }
}
