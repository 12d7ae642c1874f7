/*
 * Composable callback that renders CollectionsUtil.render with two captured Function0 callbacks
 * and a flag, always passing the fixed value 7 through updateChangedFlags.
 */
package app.home;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import controls.CollectionsUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ConnectActionWrapper implements Function2 {
    public final Function0 action;
    public final boolean flag;
    public final Function0 fallback;

    /**
     * The trailing int is not stored, so wrappers built with different values behave alike.
     */
    public ConnectActionWrapper(Function0 action, boolean flag, Function0 fallback, int ignored) {
        this.action = action;
        this.flag = flag;
        this.fallback = fallback;
    }

    @Override
    public Object invoke(Object composer, Object value) {
        Composer composerObj = (Composer) composer;
        int changed = RecomposeScopeImplKt.updateChangedFlags(7);
        CollectionsUtil.render(action, flag, fallback, composerObj, changed);
        return Unit.INSTANCE;
    }
}
