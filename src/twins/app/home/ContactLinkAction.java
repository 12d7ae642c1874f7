package app.home;

import android.content.Context;

import com.galriria.vpn.data.PremiumCfg;

/**
 * Kind 0 opens the Telegram link, and every other kind opens a mail link. Each value is appended
 * unencoded, and a null becomes the text "null".
 */
public final class ContactLinkAction implements R4.a_2 {
    public final int kind;
    public final Context context;
    public final PremiumCfg config;

    public ContactLinkAction(Context context, PremiumCfg premiumCfg, int kind) {
        this.kind = kind;
        this.context = context;
        this.config = premiumCfg;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                HomeScreenKt.openUrl(this.context, "https://t.me/" + this.config.getTelegram());
                return E4.B_2.a;
            default:
                HomeScreenKt.openUrl(this.context, "mailto:" + this.config.getEmail());
                return E4.B_2.a;
        }
    }
}
