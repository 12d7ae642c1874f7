package app.home;

public final class SettingsSectionContent implements R4.e_2 {
    public final R4.c_2 actionLambda;
    public final R4.a_2 footerLambda;
    public final R4.c_2 itemsLambda;
    public final R4.a_2 leadingLambda;
    public final R4.a_2 subtitleLambda;
    public final R4.a_2 titleLambda;
    public final R4.a_2 trailingLambda;

    /**
     * flags is accepted but not stored.
     */
    public SettingsSectionContent(R4.a_2 title, R4.a_2 subtitle, R4.c_2 items, R4.a_2 leading, R4.a_2 trailing, R4.a_2 footer, R4.c_2 action, int flags) {
        this.titleLambda = title;
        this.subtitleLambda = subtitle;
        this.itemsLambda = items;
        this.leadingLambda = leading;
        this.trailingLambda = trailing;
        this.footerLambda = footer;
        this.actionLambda = action;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Always passes O.d_2.S(1), whatever obj2 holds. obj must be an O.p for the cast to
        // succeed.
        int updatedFlags = O.d_2.S(1);
        HomeScreenKt.HomeContent(this.titleLambda, this.subtitleLambda, this.itemsLambda, this.leadingLambda, this.trailingLambda, this.footerLambda, this.actionLambda, (O.p) obj, updatedFlags);
        return E4.B_2.a;
    }
}
