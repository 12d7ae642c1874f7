/*
 * Click action that stores the chosen language tag through LocaleManager, runs onDone, then
 * recreates the context's Activity.
 */
package app.home;

import android.app.Activity;
import android.content.Context;

import com.galriria.vpn.core.LocaleManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LocaleChangeAction implements Function0 {
    public final Context context;
    public final LocaleManager.Lang language;
    public final Function0 onDone;

    public LocaleChangeAction(Context context, LocaleManager.Lang language, Function0 onDone) {
        this.context = context;
        this.language = language;
        this.onDone = onDone;
    }

    @Override
    public Object invoke() {
        // The tag is saved before onDone and recreate, so both run after the new tag is stored.
        LocaleManager.INSTANCE.save(context, language.getTag());
        onDone.invoke();
        // A context that is not an Activity still gets the tag saved and onDone run, but nothing
        // is recreated.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity != null) {
            activity.recreate();
        }
        return Unit.INSTANCE;
    }
}
