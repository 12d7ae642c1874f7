package app.home;

import com.galriria.vpn.data.ServerLocation;

public final class ServerRow implements R4.e_2 {
    public final R4.a_2 onClick;
    public final int flags;
    public final ServerLocation server;
    public final boolean selected;
    public final boolean enabled;

    public ServerRow(ServerLocation serverLocation, boolean selected, boolean enabled, R4.a_2 onClick, int flags) {
        this.server = serverLocation;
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
        VpnScreenKt.ServerLocationRow(this.server, this.selected, this.enabled, this.onClick, (O.p) obj, updatedFlags);
        return E4.B_2.a;
    }
}
