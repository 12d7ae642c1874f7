/*
 * Static one-line wrappers over platform APIs: two build notification channels with fixed ids and
 * importance levels, one builds a Bitmap, two set audio-focus requests on a VideoPlayerView, and
 * eight return ColorSpace.Named ordinals. None of them keeps state, so they may be called in any
 * order.
 */
package com.galriria.vpn.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.media.AudioManager;
import android.util.DisplayMetrics;

import com.unity3d.services.ads.video.VideoPlayerView;

public abstract class DeviceCompatUtils {
    /**
     * The id "galriria_reminder" is fixed, so every call describes the same channel; s only sets
     * the name users see, at default importance.
     */
    public static NotificationChannel createReminderChannel(String s) {
        return new NotificationChannel("galriria_reminder", s, NotificationManager.IMPORTANCE_DEFAULT);
    }
    /**
     * Same pattern with the fixed id "galriria_vpn" at low importance, which posts without sound.
     */
    public static NotificationChannel createVpnChannel(String s) {
        return new NotificationChannel("galriria_vpn", s, NotificationManager.IMPORTANCE_LOW);
    }
    public static Bitmap createBitmap(int i, int i2, Bitmap.Config config, boolean z, ColorSpace colorSpace) {
        return Bitmap.createBitmap((DisplayMetrics) null, i, i2, config, z, colorSpace);
    }
    public static void disableAudioFocus(VideoPlayerView videoPlayerView) {
        videoPlayerView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
    }
    public static void requestAudioFocus(VideoPlayerView videoPlayerView) {
        videoPlayerView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }
    /**
     * Each ordinal follows the declaration order of ColorSpace.Named, so it maps back to a color
     * space only through Named.values()[ordinal].
     */
    public static int colorSpaceBt2020() {
        return ColorSpace.Named.BT2020.ordinal();
    }
    public static int colorSpaceDisplayP3() {
        return ColorSpace.Named.DISPLAY_P3.ordinal();
    }
    public static int colorSpaceExtendedSrgb() {
        return ColorSpace.Named.EXTENDED_SRGB.ordinal();
    }
    public static int colorSpaceLinearExtendedSrgb() {
        return ColorSpace.Named.LINEAR_EXTENDED_SRGB.ordinal();
    }
    public static int colorSpaceLinearSrgb() {
        return ColorSpace.Named.LINEAR_SRGB.ordinal();
    }
    public static int colorSpaceNtsc1953() {
        return ColorSpace.Named.NTSC_1953.ordinal();
    }
    public static int colorSpaceProPhotoRgb() {
        return ColorSpace.Named.PRO_PHOTO_RGB.ordinal();
    }
    public static int colorSpaceSrgb() {
        return ColorSpace.Named.SRGB.ordinal();
    }
}
