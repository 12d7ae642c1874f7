/*
 * Holds the app's colors as long values, each produced by h0.q_2.d from a fixed literal, with
 * getters for seven of them. ThemedContent and IconComposables read these fields directly.
 */
package app.home;

public abstract class ThemeColors {
    public static final long background = h0.q_2.d(4280946992L);
    public static final long surface = h0.q_2.d(4281016336L);
    public static final long primary = h0.q_2.d(4280163874L);
    public static final long onPrimary = h0.q_2.d(4281210677L);
    public static final long secondary = h0.q_2.d(4282064706L);

    static {
        h0.q_2.d(4283113295L);
    }

    /**
     * error and warning are built from the same literal, as are outline and divider, so changing
     * one literal leaves its twin unchanged.
     */
    public static final long error = h0.q_2.d(4294934382L);
    public static final long outline = h0.q_2.d(4292981865L);
    public static final long hint = h0.q_2.d(4283096731L);
    public static final long divider = h0.q_2.d(4292981865L);
    public static final long success = h0.q_2.d(4287263365L);
    public static final long warning = h0.q_2.d(4294934382L);
    public static final long muted = h0.q_2.d(4294964454L);
    public static final long text = h0.q_2.d(4290947512L);

    public static long getPrimary() {
        return primary;
    }

    public static long getSurface() {
        return surface;
    }

    public static long getDivider() {
        return divider;
    }

    public static long getOutline() {
        return outline;
    }

    public static long getSuccess() {
        return success;
    }

    public static long getMuted() {
        return muted;
    }

    public static long getText() {
        return text;
    }
}
