/*
 * Passes one fixed target string to onSelect, chosen by kind, and returns Unit.
 */
package app.home;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ShareTargetAction implements Function0 {
    public final int kind;
    public final Function1 onSelect;

    /**
     * kind is fixed here, so each instance always sends the same string.
     */
    public ShareTargetAction(Function1 onSelect, int kind) {
        this.kind = kind;
        this.onSelect = onSelect;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.onSelect.invoke("");
                return Unit.INSTANCE;
            case 1:
                this.onSelect.invoke("whatsapp");
                return Unit.INSTANCE;
            case 2:
                this.onSelect.invoke("telegram");
                return Unit.INSTANCE;
            // Every kind outside 0 to 2, including negatives, sends any.
            default:
                this.onSelect.invoke("any");
                return Unit.INSTANCE;
        }
    }
}
