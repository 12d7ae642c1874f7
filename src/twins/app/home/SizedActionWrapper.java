/*
 * Composable callback that draws a labelled button through HomeWidgets.labelButton from a captured
 * label, size, shape and click action.
 */
package app.home;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.graphics.Shape;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import widgets.HomeWidgets;

public final class SizedActionWrapper implements Function2 {
    public final String label;
    /**
     * size is a long kept as-is and forwarded unchanged; nothing here converts or checks it.
     */
    public final long size;
    public final Shape shape;
    public final Function0 onClick;
    public final int mode;

    public SizedActionWrapper(String label, long size, Shape shape, Function0 onClick, int mode) {
        this.label = label;
        this.size = size;
        this.shape = shape;
        this.onClick = onClick;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object composer, Object value) {
        Composer composerObj = (Composer) composer;
        // mode is ORed with 1 before updateChangedFlags, so bit 0 is set whatever mode holds; mode
        // 4, for example, becomes 5.
        int changed = RecomposeScopeImplKt.updateChangedFlags(mode | 1);
        HomeWidgets.labelButton(label, size, shape, onClick, composerObj, changed);
        return Unit.INSTANCE;
    }
}
