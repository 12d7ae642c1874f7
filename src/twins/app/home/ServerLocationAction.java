/*
 * Redraws one server row from the location, the selected and enabled flags and the click callback
 * captured at construction. Each invoke passes them unchanged to ServerRow and returns Unit.
 */
package app.home;

import com.galriria.vpn.data.ServerLocation;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ServerLocationAction implements Function2 {
    public final ServerLocation location;
    public final boolean selected;
    public final boolean enabled;
    public final Function0 onClick;

    /**
     * The trailing int is accepted but never stored.
     */
    public ServerLocationAction(ServerLocation location, boolean selected, boolean enabled, Function0 onClick,
            int ignored) {
        this.location = location;
        this.selected = selected;
        this.enabled = enabled;
        this.onClick = onClick;
    }

    @Override
    public Object invoke(Object composer, Object value) {
        // The cast assumes the first argument is a Composer; any other type throws
        // ClassCastException.
        Composer composerObj = (Composer) composer;
        // Changed flags are fixed at 1; invoke's second argument is ignored and the row always
        // uses the captured location and callbacks.
        int changed = RecomposeScopeImplKt.updateChangedFlags(1);
        ServerComposables.ServerRow(location, selected, enabled, onClick, composerObj, changed);
        return Unit.INSTANCE;
    }
}
