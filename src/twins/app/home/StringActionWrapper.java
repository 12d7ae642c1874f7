/*
 * Composable callback that draws PromoScreens.ActionText with a captured text and callback,
 * passing changed flags derived from the constant 1.
 */
package app.home;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class StringActionWrapper implements Function2 {
    public final String text;
    public final Function0 callback;

    /**
     * The trailing int is not stored, so it has no effect on what invoke renders.
     */
    public StringActionWrapper(String text, Function0 callback, int ignored) {
        this.text = text;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object composer, Object value) {
        Composer composerObj = (Composer) composer;
        int changed = RecomposeScopeImplKt.updateChangedFlags(1);
        PromoScreens.ActionText(text, callback, composerObj, changed);
        return Unit.INSTANCE;
    }
}
