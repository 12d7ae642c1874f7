/*
 * Composable callback that forwards sixteen captured values to PromoScreens.PromoCard together
 * with the Composer. invoke ignores its second argument and derives two changed-flag words, one
 * from the constant 1 and one from mode. Each value is stored once in the constructor and only
 * read in invoke, so the wrapper holds no other state.
 */
package app.home;

import com.galriria.vpn.data.ReferralStatus;
import com.galriria.vpn.data.VipResult;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.List;

public final class LocaleActionWrapper implements Function2 {
    /**
     * Fields follow the same order as PromoCard's parameters, which makes the invoke call easy to
     * check against the constructor.
     */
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
    public final Function1 onSelect;
    public final Function1 onRefresh;
    public final Function0 onPrimary;
    public final Function0 onSecondary;
    public final Function0 onTertiary;
    public final Function0 onQuaternary;
    /**
     * mode is not passed to PromoCard as a value; it only feeds the second changed-flag word
     * through updateChangedFlags.
     */
    public final int mode;

    public LocaleActionWrapper(ReferralStatus status, boolean showBadge, VipResult primaryVip, String title,
            String subtitle, boolean isPromo, boolean isActive, List items, boolean showHint,
            VipResult secondaryVip, Function1 onSelect, Function1 onRefresh, Function0 onPrimary,
            Function0 onSecondary, Function0 onTertiary, Function0 onQuaternary, int flags, int mode) {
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
        int changed = RecomposeScopeImplKt.updateChangedFlags(1);
        int changed2 = RecomposeScopeImplKt.updateChangedFlags(mode);
        // Argument order must match PromoCard exactly; several booleans, two VipResults and four
        // Function0s sit side by side, so a swap still compiles.
        PromoScreens.PromoCard(status, showBadge, primaryVip, title, subtitle, isPromo, isActive, items,
                showHint, secondaryVip, onSelect, onRefresh, onPrimary, onSecondary, onTertiary, onQuaternary,
                composerObj, changed, changed2);
        return Unit.INSTANCE;
    }
}
