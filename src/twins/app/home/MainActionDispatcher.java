/*
 * One Function0 class whose kind picks among four MainActivity actions: building the app update
 * manager, connecting, disconnecting and stopping the VPN. Connect and disconnect go through
 * AdsManager first, which is handed the follow-up step as a callback.
 */
package app.home;

import com.galriria.vpn.core.AdsManager;
import com.galriria.vpn.core.VpnManager;
import com.galriria.vpn.ui.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import references.MethodReference;

public final class MainActionDispatcher implements Function0 {
    public final int kind;
    public final MainActivity activity;

    public MainActionDispatcher(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                return MainActivity.createAppUpdateManager(activity);
            case 1: {
                AdsManager.INSTANCE.beforeConnect(activity,
                        new MethodReference(0, activity, MainActivity.class, "connect", "connect()V", 0, 3));
                return Unit.INSTANCE;
            }
            case 2: {
                AdsManager.INSTANCE.beforeDisconnect(activity,
                        new MainActionDispatcher(activity, 3));
                return Unit.INSTANCE;
            }
            // Every kind other than 0, 1 and 2 stops the VPN directly.
            default: {
                VpnManager.INSTANCE.stop(activity);
                return Unit.INSTANCE;
            }
        }
    }
}
