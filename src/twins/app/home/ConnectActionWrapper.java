package app.home;

import base.Unit;
import controls.CollectionsUtil;
import functions.Action0;
import functions.Action2;
import runtime.Composer;
import runtime.ComposerOps;

public final class ConnectActionWrapper implements Action2 {
    public final Action0 action;
    public final boolean flag;
    public final Action0 fallback;

    /**
     * The last constructor argument is dropped.
     */
    public ConnectActionWrapper(Action0 action, boolean flag, Action0 fallback, int ignored) {
        this.action = action;
        this.flag = flag;
        this.fallback = fallback;
    }

    @Override
    public Object invoke(Object composer, Object value) {
        Composer composerObj = (Composer) composer;
        // Recomposes with the captured arguments and changed flags fixed at 7; invoke's second
        // argument is ignored.
        int changed = ComposerOps.updateChangedFlags(7);
        CollectionsUtil.render(action, flag, fallback, composerObj, changed);
        return Unit.INSTANCE;
    }
}
