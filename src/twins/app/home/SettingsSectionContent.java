/*
 * Captures seven callbacks and, on each invoke, hands them in the same order to
 * HomeScreenKt.HomeContent together with the composer taken from obj.
 */
package app.home;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SettingsSectionContent implements Function2 {
    /**
     * items and action take one argument; the other five callbacks take none.
     */
    public final Function1 actionLambda;
    public final Function0 footerLambda;
    public final Function1 itemsLambda;
    public final Function0 leadingLambda;
    public final Function0 subtitleLambda;
    public final Function0 titleLambda;
    public final Function0 trailingLambda;

    /**
     * flags is accepted but not stored.
     */
    public SettingsSectionContent(Function0 title, Function0 subtitle, Function1 items, Function0 leading, Function0 trailing, Function0 footer, Function1 action, int flags) {
        // Every field is passed by position to HomeContent; swapping two Function0 fields still
        // compiles but feeds them to the wrong slots.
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
        // Always passes O.d_2.S(1), whatever obj2 holds. obj must be a Composer for the cast to
        // succeed.
        int updatedFlags = O.d_2.S(1);
        HomeScreenKt.HomeContent(this.titleLambda, this.subtitleLambda, this.itemsLambda, this.leadingLambda, this.trailingLambda, this.footerLambda, this.actionLambda, (Composer) obj, updatedFlags);
        return Unit.INSTANCE;
    }
}
