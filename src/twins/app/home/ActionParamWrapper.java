/*
 * Composable callback that draws one stat row through HomeWidgets.statRow from six values captured
 * at construction. invoke ignores its second argument, treats the first as the Composer and
 * returns Unit.
 */
package app.home;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import widgets.HomeWidgets;

public final class ActionParamWrapper implements Function2 {
    public final String name;
    public final String label;
    public final String hint;
    public final int count;
    public final boolean enabled;
    public final int mode;

    /**
     * count comes first here but fourth in statRow, so the constructor and invoke order the same
     * values differently.
     */
    public ActionParamWrapper(int count, String name, String label, String hint, boolean enabled, int mode) {
        this.name = name;
        this.label = label;
        this.hint = hint;
        this.count = count;
        this.enabled = enabled;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object composer, Object value) {
        Composer composerObj = (Composer) composer;
        int changed = RecomposeScopeImplKt.updateChangedFlags(mode | 1);
        HomeWidgets.statRow(name, label, hint, count, enabled, composerObj, changed);
        return Unit.INSTANCE;
    }
}
