/*
 * Builds a graphics layer block that mirrors content horizontally when flipped.
 */
package app.home

import androidx.compose.ui.graphics.GraphicsLayerScope

fun FlipLayerBlock(flipped: Boolean): GraphicsLayerScope.() -> Unit = { scaleX = if (flipped) -1f else 1f }
