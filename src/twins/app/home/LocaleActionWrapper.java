package app.home;

import com.galriria.vpn.data.ReferralStatus;
import com.galriria.vpn.data.VipResult;

import base.Unit;
import functions.Action0;
import functions.Action1;
import functions.Action2;
import runtime.Composer;
import runtime.ComposerOps;

import java.util.List;

public final class LocaleActionWrapper implements Action2 {
    public final ReferralStatus status;
    public final boolean showBadge;
    public final VipResult primaryVip;
    public final String title;
    public final String subtitle;
    public final boolean isPromo;
    public final boolean isActive;
    public final List items;
    public final boolean showHint;
    public final VipResult secondaryVip;
    public final Action1 onSelect;
    public final Action1 onRefresh;
    public final Action0 onPrimary;
    public final Action0 onSecondary;
    public final Action0 onTertiary;
    public final Action0 onQuaternary;
    public final int mode;

    /**
     * flags is not stored; only mode is kept and later used as a changed-flag word.
     */
    public LocaleActionWrapper(ReferralStatus status, boolean showBadge, VipResult primaryVip, String title,
            String subtitle, boolean isPromo, boolean isActive, List items, boolean showHint,
            VipResult secondaryVip, Action1 onSelect, Action1 onRefresh, Action0 onPrimary,
            Action0 onSecondary, Action0 onTertiary, Action0 onQuaternary, int flags, int mode) {
        this.status = status;
        this.showBadge = showBadge;
        this.primaryVip = primaryVip;
        this.title = title;
        this.subtitle = subtitle;
        this.isPromo = isPromo;
        this.isActive = isActive;
        this.items = items;
        this.showHint = showHint;
        this.secondaryVip = secondaryVip;
        this.onSelect = onSelect;
        this.onRefresh = onRefresh;
        this.onPrimary = onPrimary;
        this.onSecondary = onSecondary;
        this.onTertiary = onTertiary;
        this.onQuaternary = onQuaternary;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object composer, Object value) {
        Composer composerObj = (Composer) composer;
        // PromoCard takes two changed-flag words: the first is fixed at 1, the second comes from
        // mode. invoke's second argument is ignored.
        int changed = ComposerOps.updateChangedFlags(1);
        int changed2 = ComposerOps.updateChangedFlags(mode);
        // Argument order must match PromoCard exactly; several booleans, two VipResults and four
        // Action0s sit side by side, so a swap still compiles.
        PromoScreens.PromoCard(status, showBadge, primaryVip, title, subtitle, isPromo, isActive, items,
                showHint, secondaryVip, onSelect, onRefresh, onPrimary, onSecondary, onTertiary, onQuaternary,
                composerObj, changed, changed2);
        return Unit.INSTANCE;
    }
}
