/*
 * Exposes a chip to accessibility services as up to two virtual views. getVisibleVirtualViews
 * decides which ids exist, and onPopulateNodeForVirtualView fills each node: the close icon gets a
 * description, bounds, a click action and the chip's enabled state, while any other id gets an
 * empty description and Chip.K as bounds.
 */
package chip.support;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import explore.VirtualViewHelper;
import nodeinfo.NodeAction;
import nodeinfo.NodeInfoCompat;

import java.util.ArrayList;

/**
 * Virtual view 0 is the chip body, virtual view 1 its close icon.
 */
public final class ChipAccessibilityHelper extends VirtualViewHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip host) {
        super(host);
        this.chip = chip;
    }

    @Override
    public void getVisibleVirtualViews(ArrayList list) {
        list.add(0);
        Rect rect = Chip.K;
        // Id 1 is listed only when chip.c() is true, chip.s is non-null with closeIconVisible set,
        // and chip.v is non-null.
        if (chip.c()) {
            ChipDrawable drawable = chip.s;
            if (drawable != null && drawable.closeIconVisible && chip.v != null) {
                list.add(1);
            }
        }
    }

    @Override
    public void onPopulateNodeForVirtualView(int virtualViewId, NodeInfoCompat node) {
        AccessibilityNodeInfo info = node.info;
        if (virtualViewId == 1) {
            Chip chip = this.chip;
            CharSequence closeContentDesc = chip.getCloseIconContentDescription();
            if (closeContentDesc != null) {
                info.setContentDescription(closeContentDesc);
            } else {
                CharSequence text = chip.getText();
                Context context = chip.getContext();
                // format string resource that takes the chip text
                int resId = 2131755231;
                Object[] args = new Object[1];
                // Null or empty chip text is replaced by an empty string before formatting, and
                // the formatted result is trimmed.
                args[0] = !TextUtils.isEmpty(text) ? text : "";
                info.setContentDescription(context.getString(resId, (Object[]) args).trim());
            }
            info.setBoundsInParent(Chip.a(chip));
            node.addAction(NodeAction.CLICK);
            info.setEnabled(chip.isEnabled());
            // Returning here keeps the close-icon node from being overwritten by the defaults
            // below.
            return;
        }
        info.setContentDescription("");
        info.setBoundsInParent(Chip.K);
    }
}
