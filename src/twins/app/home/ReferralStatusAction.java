/*
 * Composable callback that draws the referral card through HomeWidgets.referralCard from eight
 * captured values and the Composer; invoke ignores its second argument.
 */
package app.home;

import com.galriria.vpn.data.ReferralStatus;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import widgets.HomeWidgets;

public final class ReferralStatusAction implements Function2 {
    public final ReferralStatus status;
    public final String title;
    public final Function1 onSelect;
    public final Function0 onClick;
    public final Function1 onRefresh;
    public final Boolean badge;
    public final Function0 onDismiss;
    public final String subtitle;
    /**
     * mode is not given to referralCard as a value; it is ORed with 1 and passed through
     * updateChangedFlags as the changed word.
     */
    public final int mode;

    /**
     * The constructor's parameter order matches referralCard's, so each field keeps the same
     * position when invoke forwards it.
     */
    public ReferralStatusAction(ReferralStatus status, String title, Function1 onSelect, Function0 onClick,
            Function1 onRefresh, Boolean badge, Function0 onDismiss, String subtitle, int mode) {
        this.status = status;
        this.title = title;
        this.onSelect = onSelect;
        this.onClick = onClick;
        this.onRefresh = onRefresh;
        this.badge = badge;
        this.onDismiss = onDismiss;
        this.subtitle = subtitle;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object composer, Object value) {
        Composer composerObj = (Composer) composer;
        int changed = RecomposeScopeImplKt.updateChangedFlags(mode | 1);
        // badge is a boxed Boolean and may be null; two Function1s, two Function0s and two Strings
        // share types, so a swapped argument still compiles.
        HomeWidgets.referralCard(status, title, onSelect, onClick, onRefresh, badge, onDismiss, subtitle, composerObj, changed);
        return Unit.INSTANCE;
    }
}
