/*
 * Opens a contact link built from PremiumCfg through HomeScreenKt.openUrl: a Telegram link for
 * kind 0, and an email link for every other kind.
 */
package app.home;

import android.content.Context;

import com.galriria.vpn.data.PremiumCfg;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ContactLinkAction implements Function0 {
    public final int kind;
    public final Context context;
    public final PremiumCfg config;

    public ContactLinkAction(Context context, PremiumCfg config, int kind) {
        this.kind = kind;
        this.context = context;
        this.config = config;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // This is plain string concatenation, so a null from getTelegram() becomes the
                // text null inside the link; the mailto branch behaves the same way.
                HomeScreenKt.openUrl(this.context, "https://t.me/" + this.config.getTelegram());
                return Unit.INSTANCE;
            default:
                HomeScreenKt.openUrl(this.context, "mailto:" + this.config.getEmail());
                return Unit.INSTANCE;
        }
    }
}
