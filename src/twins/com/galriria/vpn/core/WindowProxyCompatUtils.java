/*
 * Static wrappers over Window, VpnService.Builder and CoordinatorLayout calls; each either applies
 * a fixed setting or passes its arguments straight through, and none keeps state. Contrast is
 * turned off for the status bar but turned on for the navigation bar.
 */
package com.galriria.vpn.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.ProxyInfo;
import android.net.VpnService;
import android.util.AttributeSet;
import android.view.Window;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class WindowProxyCompatUtils {
    /**
     * Only sets the proxy on the builder; the setting takes effect when that builder's establish
     * call creates the interface.
     */
    public static void applyHttpProxy(VpnService.Builder builder, ProxyInfo proxyInfo) {
        builder.setHttpProxy(proxyInfo);
    }
    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }
    public static void enableNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(true);
    }
    public static void saveStyleableAttributes(CoordinatorLayout coordinatorLayout, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray) {
        // Default style attribute resource id, no default style resource.
        coordinatorLayout.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, 2130903351, 0);
    }
}
