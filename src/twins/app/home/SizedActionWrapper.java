package app.home;

import base.Unit;
import functions.Action0;
import functions.Action2;
import geometry.Shape;
import runtime.Composer;
import runtime.ComposerOps;
import widgets.HomeWidgets;

public final class SizedActionWrapper implements Action2 {
    public final String label;
    public final long size;
    public final Shape shape;
    public final Action0 onClick;
    public final int mode;

    public SizedActionWrapper(String label, long size, Shape shape, Action0 onClick, int mode) {
        this.label = label;
        this.size = size;
        this.shape = shape;
        this.onClick = onClick;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object composer, Object value) {
        Composer composerObj = (Composer) composer;
        // Bit 0 is always set in the flags passed on, whatever mode holds.
        int changed = ComposerOps.updateChangedFlags(mode | 1);
        // size stays a long all the way through; narrowing it would change the value labelButton
        // receives.
        HomeWidgets.labelButton(label, size, shape, onClick, composerObj, changed);
        return Unit.INSTANCE;
    }
}
