package app.home;

import com.galriria.vpn.core.AdsManager;

import base.Unit;
import functions.Action0;
import functions.Action1;
import functions.Action2;
import runtime.Composer;
import runtime.ComposerOps;

import java.util.List;

public final class TurboOfferAction implements Action2 {
    public final List items;
    public final String title;
    public final Action1 onSelect;
    public final Action0 onClick;
    public final boolean showBadge;
    public final Action0 onDismiss;
    public final boolean isActive;
    public final int mode;
    public final boolean showHint;
    public final Action0 onBuy;
    public final AdsManager.TurboOffer offer;
    public final String subtitle;
    public final Action0 onInfo;

    public TurboOfferAction(List items, String title, Action1 onSelect, Action0 onClick, boolean showBadge,
            Action0 onDismiss, boolean isActive, int mode, boolean showHint, Action0 onBuy,
            AdsManager.TurboOffer offer, String subtitle, Action0 onInfo, int flags) {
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
        // Changed flags are a fixed constant; mode here is passed as data to ServerSheet, not as a
        // flag word, and the flags constructor argument is dropped.
        int changed = ComposerOps.updateChangedFlags(805506433);
        String subtitleVal = subtitle;
        Action0 onInfoVal = onInfo;
        // Argument order must match ServerSheet exactly; several booleans and Action0s sit side by
        // side, so a swap still compiles.
        ServerComposables.ServerSheet(items, title, onSelect, onClick, showBadge, onDismiss, isActive, mode,
                showHint, onBuy, offer, subtitleVal, onInfoVal, composerObj, changed);
        return Unit.INSTANCE;
    }
}
