/*
 * Ordinal table mapping Connected, Connecting, Stopping and Disconnected to case numbers 1 to 4;
 * its numbering differs from VpnStateSwitchMap, which puts Disconnected at 2.
 */
package app.home;

import com.galriria.vpn.core.VpnManager;

/**
 * Ordinal lookup table for switches over {@link VpnManager.State}.
 */
public abstract class VpnStateSwitchMapFull {
    public static final int[] $SwitchMap$com$galriria$vpn$core$VpnManager$State;

    static {
        // Each constant is set in its own try, so one absent constant leaves only its own slot at
        // 0.
        int[] map = new int[VpnManager.State.values().length];
        try {
            map[VpnManager.State.Connected.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[VpnManager.State.Connecting.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[VpnManager.State.Stopping.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[VpnManager.State.Disconnected.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$galriria$vpn$core$VpnManager$State = map;
    }
}
