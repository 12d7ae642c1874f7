package app.home;

import com.galriria.vpn.data.ServerLocation;

import base.Unit;
import functions.Action0;
import functions.Action2;
import runtime.Composer;
import runtime.ComposerOps;

public final class ServerLocationAction implements Action2 {
    public final ServerLocation location;
    public final boolean selected;
    public final boolean enabled;
    public final Action0 onClick;

    public ServerLocationAction(ServerLocation location, boolean selected, boolean enabled, Action0 onClick,
            int ignored) {
        this.location = location;
        this.selected = selected;
        this.enabled = enabled;
        this.onClick = onClick;
    }

    @Override
    public Object invoke(Object composer, Object value) {
        Composer composerObj = (Composer) composer;
        // Changed flags are fixed at 1; invoke's second argument is ignored and the row always
        // uses the captured location and callbacks.
        int changed = ComposerOps.updateChangedFlags(1);
        ServerLocation locationVal = location;
        boolean enabledVal = enabled;
        Action0 onClickVal = onClick;
        ServerComposables.ServerRow(locationVal, selected, enabledVal, onClickVal, composerObj, changed);
        return Unit.INSTANCE;
    }
}
