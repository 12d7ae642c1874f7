package app.home;

public final class LabeledContent implements R4.e_2 {
    public final int flags;
    public final R4.a_2 onClick;
    public final String subtitle;
    public final String title;

    /**
     * changed is dropped. Only flags is kept, and it is passed through as the last argument.
     */
    public LabeledContent(String title, String subtitle, R4.a_2 onClick, int changed, int flags) {
        this.title = title;
        this.subtitle = subtitle;
        this.onClick = onClick;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Always O.d_2.S(1), independent of obj2.
        int updatedFlags = O.d_2.S(1);
        j2.s_2.a(this.title, this.subtitle, this.onClick, (O.p) obj, updatedFlags, this.flags);
        return E4.B_2.a;
    }
}
