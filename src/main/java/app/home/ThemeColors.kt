/*
 * Keeps the home screen's palette in one object and maps it onto a dark Material colour scheme for
 * AppTheme. Many members are aliases of a few base colours, so changing a base value recolours
 * every alias that points to it.
 */
package app.home

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Colours shared by the home screen and its sheets. */
object ThemeColors {
    val bgTop = Color(0xFF2A1130)
    val bgBottom = Color(0xFF1E1E22)
    val vipBgTop = Color(0xFF2B2010)
    val surface = Color(0xFF2E1735)
    val surfaceSelected = Color(0xFF3B1F42)
    val surfaceAlt = Color(0xFF4B1F4F)
    /**
     * An alias like this one holds the same Color value as its base; it is not a separate setting.
     */
    val surfaceDark = bgBottom
    val card = surface
    val text = Color(0xFFFFF4E6)
    val subText = Color(0xFFC2A9B8)
    val dimmed = subText
    val muted = Color(0xFF8A7285)
    val brand = text
    /**
     * accent also backs primary, error, danger and hint, and it becomes the scheme's primary and
     * surface tint.
     */
    val accent = Color(0xFFFF7F6E)
    val primary = accent
    val onPrimary = bgTop
    val onAccent = bgTop
    /**
     * gold also backs vipAccent, secondary and outline.
     */
    val gold = Color(0xFFE1B469)
    val vipAccent = gold
    val secondary = gold
    val outline = gold
    val success = Color(0xFF4ADE9B)
    val positive = success
    val error = accent
    val danger = accent
    val hint = accent

    fun titleColor() = text
    fun bodyColor() = subText
}

/** The app's dark Material theme built from [ThemeColors]. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // Scheme slots that are not set here keep darkColorScheme's defaults. error reads
    // ThemeColors.error, which is accent.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = ThemeColors.accent,
            onPrimary = ThemeColors.onPrimary,
            secondary = ThemeColors.gold,
            background = ThemeColors.bgBottom,
            onBackground = ThemeColors.text,
            surface = ThemeColors.surface,
            onSurface = ThemeColors.text,
            surfaceVariant = ThemeColors.surfaceSelected,
            onSurfaceVariant = ThemeColors.subText,
            surfaceTint = ThemeColors.accent,
            error = ThemeColors.error,
        ),
        content = content
    )
}
