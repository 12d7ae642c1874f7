/*
 * Builds one shared L.s_2 from ThemeColors fields and N.a_2 entries; applyTheme hands it, with the
 * given content, to L.J.a.
 */
package app.home;

public abstract class ThemedContent {
    public static final L.s_2 themeStyle;

    static {
        O.T0_2 localColors = L.u_2.a;
        // Arguments are positional, so reordering them moves colors between slots. The second
        // argument repeats ThemeColors.background's literal instead of reading that field.
        themeStyle = new L.s_2(ThemeColors.error, h0.q_2.d(4280946992L), N.a_2.n, N.a_2.g, N.a_2.c, ThemeColors.outline, N.a_2.h, N.a_2.p, N.a_2.i, N.a_2.x, N.a_2.j, N.a_2.y, N.a_2.k, ThemeColors.primary, ThemeColors.muted, ThemeColors.onPrimary, ThemeColors.muted, ThemeColors.secondary, ThemeColors.text, ThemeColors.error, N.a_2.d, N.a_2.b, ThemeColors.warning, N.a_2.e, N.a_2.a, N.a_2.f, N.a_2.l, N.a_2.m, N.a_2.o, N.a_2.q, N.a_2.w, N.a_2.r, N.a_2.s, N.a_2.t, N.a_2.u, N.a_2.v);
    }

    public static final void applyTheme(W.b_2 content, O.p composer, int changed) {
        composer.V(-1997793884);
        // When the low two bits of changed equal 2 and composer.B() is true, content is not passed
        // to L.J.a and composer.P() is called instead.
        if ((changed & 3) == 2 && composer.B()) {
            composer.P();
        } else {
            L.J.a(themeStyle, null, null, content, composer, 3078);
        }
        // composer.t() may return null. When it does not, a Z4.t_2 holding the same content and
        // changed is stored in its d field.
        O.p0_2 scope = composer.t();
        if (scope != null) {
            scope.d = new Z4.t_2(content, changed);
        }
    }
}
