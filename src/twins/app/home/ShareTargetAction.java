package app.home;

/**
 * kind chooses the string handed to onSelect: 0 gives an empty string, 1 and 2 give a named app,
 * and 3 and above give "any".
 */
public final class ShareTargetAction implements R4.a_2 {
    public final int kind;
    public final R4.c_2 onSelect;

    public ShareTargetAction(R4.c_2 onSelect, int kind) {
        this.kind = kind;
        this.onSelect = onSelect;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.onSelect.invoke("");
                return E4.B_2.a;
            case 1:
                this.onSelect.invoke("whatsapp");
                return E4.B_2.a;
            case 2:
                this.onSelect.invoke("telegram");
                return E4.B_2.a;
            default:
                this.onSelect.invoke("any");
                return E4.B_2.a;
        }
    }
}
