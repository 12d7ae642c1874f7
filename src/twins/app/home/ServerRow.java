/*
 * Wraps one server-location row as a two-argument composable callback: the constructor captures
 * the server, its selected and enabled booleans, the click callback and flags, and every invoke
 * forwards them to VpnScreenKt.ServerLocationRow with the composer taken from obj.
 */
package app.home;

import androidx.compose.runtime.Composer;

import com.galriria.vpn.data.ServerLocation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ServerRow implements Function2 {
    public final Function0 onClick;
    public final int flags;
    public final ServerLocation server;
    public final boolean selected;
    public final boolean enabled;

    public ServerRow(ServerLocation server, boolean selected, boolean enabled, Function0 onClick, int flags) {
        this.server = server;
        this.selected = selected;
        this.enabled = enabled;
        this.onClick = onClick;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The low bit of flags is always set before O.d_2.S: flags 6 becomes 7, and 7 stays 7.
        // obj2 is not read.
        int updatedFlags = O.d_2.S(this.flags | 1);
        // selected and enabled are both booleans, so swapping them here would still compile; obj
        // must be a Composer or the cast throws.
        VpnScreenKt.ServerLocationRow(this.server, this.selected, this.enabled, this.onClick, (Composer) obj, updatedFlags);
        return Unit.INSTANCE;
    }
}
