/*
 * Forwards title, subtitle and onClick to j2.s_2.a when invoked with a Composer as the first
 * argument.
 */
package app.home;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class LabeledContent implements Function2 {
    public final int flags;
    public final Function0 onClick;
    public final String subtitle;
    public final String title;

    public LabeledContent(String title, String subtitle, Function0 onClick, int changed, int flags) {
        this.title = title;
        this.subtitle = subtitle;
        this.onClick = onClick;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The int passed is always O.d_2.S(1), whatever obj2 holds; obj2 is never read or cast.
        // The stored flags go in the last argument position.
        int updatedFlags = O.d_2.S(1);
        j2.s_2.a(this.title, this.subtitle, this.onClick, (Composer) obj, updatedFlags, this.flags);
        return Unit.INSTANCE;
    }
}
