package app.home;

import com.galriria.vpn.core.QuotaUi;

public final class QuotaPanel implements R4.e_2 {
    public final int flags;
    public final R4.a_2 onFirst;
    public final R4.a_2 onSecond;
    public final R4.a_2 onThird;
    public final QuotaUi quota;
    public final PromoUi state;

    public QuotaPanel(QuotaUi quotaUi, PromoUi promoUi, R4.a_2 onFirst, R4.a_2 onSecond, R4.a_2 onThird, int flags) {
        this.quota = quotaUi;
        this.state = promoUi;
        this.onFirst = onFirst;
        this.onSecond = onSecond;
        this.onThird = onThird;
        this.flags = flags;
    }

    /**
     * The cast on obj2 throws unless it is an Integer, and its value is discarded. The low bit of
     * flags is then set, so flags 4 becomes 5.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Integer) obj2).intValue();
        int updatedFlags = O.d_2.S(this.flags | 1);
        VpnScreenKt.QuotaSection(this.quota, this.state, this.onFirst, this.onSecond, this.onThird, (O.p) obj, updatedFlags);
        return E4.B_2.a;
    }
}
