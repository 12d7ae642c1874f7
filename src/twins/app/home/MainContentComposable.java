/*
 * Composable root for the main screen: wraps a MainScreenContent built from the activity and title
 * in a composable lambda and renders it through ThemedContent.applyTheme.
 */
package app.home;

import com.galriria.vpn.ui.MainActivity;

import androidx.compose.runtime.Composer;
import composables.ComposableLambdas;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class MainContentComposable implements Function2 {
    public final String title;
    public final MainActivity activity;

    public MainContentComposable(MainActivity activity, String title) {
        this.title = title;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object composer, Object value) {
        Composer composerObj = (Composer) composer;
        int flags = ((Number) value).intValue();
        // When the low two bits of the flags equal 2 and the composer reports skipping, the whole
        // group is skipped; for example flags 2 while skipping skips, while flags 3 always
        // renders.
        if ((flags & 3) == 2 && composerObj.getSkipping()) {
            composerObj.skipToGroupEnd();
        } else {
            ThemedContent.applyTheme(
                    ComposableLambdas.composableLambda(104997007, new MainScreenContent(activity, title), composerObj),
                    composerObj, 6);
        }
        return Unit.INSTANCE;
    }
}
