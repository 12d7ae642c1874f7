/*
 * Font-load callback with two modes chosen by kind. For a Chip target it re-applies the chip's
 * text and requests layout and redraw once the typeface arrives; for a TextHelper target it marks
 * the text width dirty and has the ChipDrawable delegate recompute text size and invalidate.
 */
package chip.support;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

import fonts.FontCallback;
import texthelper.TextDelegate;
import texthelper.TextHelper;

/**
 * Kind 0 targets a {@link Chip}; any other kind targets a {@link TextHelper}.
 */
public final class ChipTypefaceCallback extends FontCallback {
    public final Object target;
    public final int kind;

    public ChipTypefaceCallback(Object target, int kind) {
        super(19);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onFontFailed(int resId) {
        switch (kind) {
            case 0:
                // A Chip target does nothing when loading fails.
                break;
            default: {
                TextHelper helper = (TextHelper) target;
                helper.textWidthDirty = true;
                TextDelegate callback = (TextDelegate) helper.delegateRef.get();
                // delegateRef.get() may return null, and then only the dirty flag is set; a
                // non-null delegate must be a ChipDrawable or the cast throws.
                if (callback != null) {
                    ChipDrawable drawable = (ChipDrawable) callback;
                    drawable.onTextSizeChanged();
                    drawable.invalidateSelf();
                }
                break;
            }
        }
    }

    @Override
    public void onFontLoaded(Typeface typeface, boolean fromCache) {
        switch (kind) {
            case 0: {
                Chip chip = (Chip) target;
                ChipDrawable drawable = chip.s;
                // When the drawable draws its own text, that text is passed to setText; otherwise
                // the chip's current text is set again.
                chip.setText(drawable.drawsText ? drawable.text : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                return;
            }
            default: {
                // A typeface served from cache is skipped here, while every failure above still
                // marks the width dirty.
                if (!fromCache) {
                    TextHelper helper = (TextHelper) target;
                    helper.textWidthDirty = true;
                    TextDelegate callback = (TextDelegate) helper.delegateRef.get();
                    if (callback != null) {
                        ChipDrawable drawable = (ChipDrawable) callback;
                        drawable.onTextSizeChanged();
                        drawable.invalidateSelf();
                    }
                }
                return;
            }
        }
    }
}
