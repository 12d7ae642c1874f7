/*
 * Ordinal table that maps Connected, Disconnected and Connecting to case numbers 1, 2 and 3 for an
 * int switch.
 */
package app.home;

import com.galriria.vpn.core.VpnManager;

/**
 * Ordinal lookup table for switches over {@link VpnManager.State}.
 */
public abstract class VpnStateSwitchMap {
    public static final int[] $SwitchMap$com$galriria$vpn$core$VpnManager$State;

    static {
        // Stopping is not assigned, so its slot stays 0 and matches no case number.
        int[] map = new int[VpnManager.State.values().length];
        try {
            map[VpnManager.State.Connected.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[VpnManager.State.Disconnected.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[VpnManager.State.Connecting.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$galriria$vpn$core$VpnManager$State = map;
    }
}
