/*
 * Composable callback that forwards thirteen captured values, among them an AdsManager.TurboOffer
 * and the items list, to ServerComposables.ServerSheet with the Composer; invoke ignores its
 * second argument.
 */
package app.home;

import com.galriria.vpn.core.AdsManager;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.List;

public final class TurboOfferAction implements Function2 {
    public final List items;
    public final String title;
    public final Function1 onSelect;
    public final Function0 onClick;
    public final boolean showBadge;
    public final Function0 onDismiss;
    public final boolean isActive;
    /**
     * Unlike ActionParamWrapper and SizedActionWrapper, mode here is an ordinary argument of
     * ServerSheet and does not feed the changed flags.
     */
    public final int mode;
    public final boolean showHint;
    public final Function0 onBuy;
    public final AdsManager.TurboOffer offer;
    public final String subtitle;
    public final Function0 onInfo;

    /**
     * Constructor order matches ServerSheet's, so each value keeps its position from construction
     * through to the call.
     */
    public TurboOfferAction(List items, String title, Function1 onSelect, Function0 onClick, boolean showBadge,
            Function0 onDismiss, boolean isActive, int mode, boolean showHint, Function0 onBuy,
            AdsManager.TurboOffer offer, String subtitle, Function0 onInfo, int flags) {
        this.items = items;
        this.title = title;
        this.onSelect = onSelect;
        this.onClick = onClick;
        this.showBadge = showBadge;
        this.onDismiss = onDismiss;
        this.isActive = isActive;
        this.mode = mode;
        this.showHint = showHint;
        this.onBuy = onBuy;
        this.offer = offer;
        this.subtitle = subtitle;
        this.onInfo = onInfo;
    }

    @Override
    public Object invoke(Object composer, Object value) {
        Composer composerObj = (Composer) composer;
        // The changed word comes from a fixed constant, so it is the same for every instance
        // whatever values were captured.
        int changed = RecomposeScopeImplKt.updateChangedFlags(805506433);
        // Argument order must match ServerSheet exactly; several booleans and Function0s sit side by
        // side, so a swap still compiles.
        ServerComposables.ServerSheet(items, title, onSelect, onClick, showBadge, onDismiss, isActive, mode,
                showHint, onBuy, offer, subtitle, onInfo, composerObj, changed);
        return Unit.INSTANCE;
    }
}
