/*
 * Returns a value chosen by kind. Kind 0 acts on the Quota over-prompt and returns Unit. Kinds 1
 * and 2 return O.d_2.I results for Boolean.FALSE and a string literal. Other kinds return static
 * q5 values.
 */
package app.home;

import com.galriria.vpn.core.Quota;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class QuotaStateProvider implements Function0 {
    public final int kind;

    public QuotaStateProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                f5.q0_2 prompt = (f5.q0_2) Quota.INSTANCE.getOverPrompt();
                // getClass() throws NullPointerException before k is called if getOverPrompt()
                // returned null; the cast above throws if the object is another type.
                prompt.getClass();
                prompt.k(null, Boolean.FALSE);
                return Unit.INSTANCE;
            case 1:
                return O.d_2.I(Boolean.FALSE, O.U_2.t);
            case 2:
                return O.d_2.I("", O.U_2.t);
            case 3:
                return q5.u_2.b;
            case 4:
                return q5.r_2.b;
            case 5:
                return q5.p.b;
            case 6:
                return q5.t_2.b;
            default:
                return q5.e_2.b;
        }
    }
}
