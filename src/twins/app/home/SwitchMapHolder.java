/*
 * Lookup tables that map enum ordinals to small case numbers so code can switch on
 * VpnManager.State and AdsManager.RewardResult by int. Each array is sized to the enum's current
 * constant count, and every slot not assigned below stays 0.
 */
package app.home;

import com.galriria.vpn.core.AdsManager;
import com.galriria.vpn.core.VpnManager;

/**
 * Ordinal lookup tables for switches over {@link VpnManager.State} and {@link AdsManager.RewardResult}.
 */
public abstract class SwitchMapHolder {
    public static final int[] $SwitchMap$com$galriria$vpn$core$VpnManager$State;
    public static final int[] $SwitchMap$com$galriria$vpn$core$AdsManager$RewardResult;

    static {
        int[] stateMap = new int[VpnManager.State.values().length];
        // Each entry sits in its own try, so a missing constant only leaves its own slot at 0 and
        // the other entries are still filled.
        try {
            stateMap[VpnManager.State.Disconnected.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            stateMap[VpnManager.State.Connected.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$galriria$vpn$core$VpnManager$State = stateMap;
        int[] rewardMap = new int[AdsManager.RewardResult.values().length];
        try {
            rewardMap[AdsManager.RewardResult.Earned.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            rewardMap[AdsManager.RewardResult.NotEarned.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            rewardMap[AdsManager.RewardResult.Unavailable.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$galriria$vpn$core$AdsManager$RewardResult = rewardMap;
    }
}
