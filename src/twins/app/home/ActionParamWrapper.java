package app.home;

import base.Unit;
import functions.Action2;
import runtime.Composer;
import runtime.ComposerOps;
import widgets.HomeWidgets;

public final class ActionParamWrapper implements Action2 {
    public final String name;
    public final String label;
    public final String hint;
    public final int count;
    public final boolean enabled;
    public final int mode;

    /**
     * Constructor order puts count first, while statRow takes it fourth; keep both orders straight
     * when editing.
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
        // Bit 0 is always set in the flags passed on.
        int changed = ComposerOps.updateChangedFlags(mode | 1);
        HomeWidgets.statRow(name, label, hint, count, enabled, composerObj, changed);
        return Unit.INSTANCE;
    }
}
