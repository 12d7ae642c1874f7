/*
 * Calls VpnScreenKt.QuotaSection when invoked with a Composer, passing the captured quota, the
 * PromoUi state and three callbacks in a fixed order.
 */
package app.home;

import androidx.compose.runtime.Composer;

import com.galriria.vpn.core.QuotaUi;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class QuotaPanel implements Function2 {
    public final int flags;
    public final Function0 onFirst;
    public final Function0 onSecond;
    public final Function0 onThird;
    public final QuotaUi quota;
    public final PromoUi state;

    /**
     * The callbacks are passed by position, so swapping onFirst and onSecond here swaps their
     * places in the QuotaSection call.
     */
    public QuotaPanel(QuotaUi quota, PromoUi state, Function0 onFirst, Function0 onSecond, Function0 onThird, int flags) {
        this.quota = quota;
        this.state = state;
        this.onFirst = onFirst;
        this.onSecond = onSecond;
        this.onThird = onThird;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Integer) obj2).intValue();
        // obj2 must be an Integer, since the line above casts it and discards the value. flags has
        // bit 1 forced on (4 becomes 5), and the O.d_2.S result goes to QuotaSection.
        int updatedFlags = O.d_2.S(this.flags | 1);
        VpnScreenKt.QuotaSection(this.quota, this.state, this.onFirst, this.onSecond, this.onThird, (Composer) obj, updatedFlags);
        return Unit.INSTANCE;
    }
}
