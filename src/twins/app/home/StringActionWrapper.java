package app.home;

import base.Unit;
import functions.Action0;
import functions.Action2;
import runtime.Composer;
import runtime.ComposerOps;

public final class StringActionWrapper implements Action2 {
    public final String text;
    public final Action0 callback;

    public StringActionWrapper(String text, Action0 callback, int ignored) {
        this.text = text;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object composer, Object value) {
        Composer composerObj = (Composer) composer;
        // Redraws ActionText with the captured text and callback; changed flags are fixed at 1 and
        // the third constructor argument is dropped.
        int changed = ComposerOps.updateChangedFlags(1);
        PromoScreens.ActionText(text, callback, composerObj, changed);
        return Unit.INSTANCE;
    }
}
