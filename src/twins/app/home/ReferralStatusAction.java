package app.home;

import com.galriria.vpn.data.ReferralStatus;

import base.Unit;
import functions.Action0;
import functions.Action1;
import functions.Action2;
import runtime.Composer;
import runtime.ComposerOps;
import widgets.HomeWidgets;

public final class ReferralStatusAction implements Action2 {
    public final ReferralStatus status;
    public final String title;
    public final Action1 onSelect;
    public final Action0 onClick;
    public final Action1 onRefresh;
    public final Boolean badge;
    public final Action0 onDismiss;
    public final String subtitle;
    public final int mode;

    public ReferralStatusAction(ReferralStatus status, String title, Action1 onSelect, Action0 onClick,
            Action1 onRefresh, Boolean badge, Action0 onDismiss, String subtitle, int mode) {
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
        // Bit 0 is always set in the flags passed on, whatever mode holds.
        int changed = ComposerOps.updateChangedFlags(mode | 1);
        // badge is a boxed Boolean and may be null; two Action1s, two Action0s and two Strings
        // share types, so a swapped argument still compiles.
        HomeWidgets.referralCard(status, title, onSelect, onClick, onRefresh, badge, onDismiss, subtitle, composerObj, changed);
        return Unit.INSTANCE;
    }
}
