/*
 * Progress value for the referral join bar: the joined count divided by total in float, handed to
 * HomeWidgets.clamp with bounds 0 and 1.
 */
package app.home;

import com.galriria.vpn.data.ReferralStatus;

import kotlin.jvm.functions.Function0;
import widgets.HomeWidgets;

public final class JoinProgressAction implements Function0 {
    public final ReferralStatus status;
    public final int total;

    public JoinProgressAction(ReferralStatus status, int total) {
        this.status = status;
        this.total = total;
    }

    @Override
    public Object invoke() {
        // Example: 3 joined of 5 gives 0.6; a total of 0 gives Infinity or NaN before clamping.
        float ratio = (float) status.getJoined() / (float) total;
        return HomeWidgets.clamp(ratio, 0.0f, 1.0f);
    }
}
