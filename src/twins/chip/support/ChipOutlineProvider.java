/*
 * Gives the chip the outline of its ChipDrawable, read from chip.s on each call; with no drawable
 * the outline alpha is set to 0.
 */
package chip.support;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

public final class ChipOutlineProvider extends ViewOutlineProvider {
    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        ChipDrawable drawable = chip.s;
        if (drawable != null) {
            drawable.getOutline(outline);
        } else {
            outline.setAlpha(0.0f);
        }
    }
}
