/*
 * Draws VpnScreenKt.PromoCard for kind 0, or PromoItemHeader for any other kind. Both receive the
 * same config, enabled flag, onClick and composer.
 */
package app.home;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class OptionsContent implements Function2 {
    public final int flags;
    public final Function0 onClick;
    public final PromoUi config;
    public final boolean enabled;
    public final int kind;

    public OptionsContent(PromoUi config, boolean enabled, Function0 onClick, int flags, int kind) {
        this.kind = kind;
        this.config = config;
        this.enabled = enabled;
        this.onClick = onClick;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                ((Integer) obj2).intValue();
                // The line above casts obj2 to Integer, so a non-Integer throws
                // ClassCastException; its value is discarded. Stored flags get bit 1 set before
                // O.d_2.S, so flags 6 becomes 7.
                int updatedFlags = O.d_2.S(this.flags | 1);
                VpnScreenKt.PromoCard(this.config, this.enabled, this.onClick, (Composer) obj, updatedFlags);
                return Unit.INSTANCE;
            // Every kind other than 0, including negatives, lands here.
            default:
                ((Integer) obj2).intValue();
                int updatedFlags2 = O.d_2.S(this.flags | 1);
                VpnScreenKt.PromoItemHeader(this.config, this.enabled, this.onClick, (Composer) obj, updatedFlags2);
                return Unit.INSTANCE;
        }
    }
}
