package app.home;

public final class OptionsContent implements R4.e_2 {
    public final int flags;
    public final R4.a_2 onClick;
    public final PromoUi config;
    public final boolean enabled;
    public final int kind;

    /**
     * kind 0 renders PromoCard. Any other kind renders PromoItemHeader with the same arguments.
     */
    public OptionsContent(PromoUi promoUi, boolean enabled, R4.a_2 onClick, int flags, int kind) {
        this.kind = kind;
        this.config = promoUi;
        this.enabled = enabled;
        this.onClick = onClick;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // In both branches obj2 must be an Integer or its cast throws. The low bit of flags is
        // set, so flags 2 becomes 3.
        switch (this.kind) {
            case 0:
                ((Integer) obj2).intValue();
                int updatedFlags = O.d_2.S(this.flags | 1);
                PromoUi promoUi = this.config;
                boolean enabledValue = this.enabled;
                R4.a_2 clickAction = this.onClick;
                VpnScreenKt.PromoCard(promoUi, enabledValue, clickAction, (O.p) obj, updatedFlags);
                return E4.B_2.a;
            default:
                ((Integer) obj2).intValue();
                int updatedFlags2 = O.d_2.S(this.flags | 1);
                PromoUi promoUi2 = this.config;
                boolean enabledValue2 = this.enabled;
                R4.a_2 clickAction2 = this.onClick;
                VpnScreenKt.PromoItemHeader(promoUi2, enabledValue2, clickAction2, (O.p) obj, updatedFlags2);
                return E4.B_2.a;
        }
    }
}
