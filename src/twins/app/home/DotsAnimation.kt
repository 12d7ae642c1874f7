/*
 * Draws two expanding, fading rings from one animation phase. It also builds a mapper that passes
 * lines to the subscription repository.
 */
package app.home

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import com.galriria.vpn.data.SubscriptionRepository

fun DrawScope.DotsAnimation(color: Color, phase: State<Float>) {
    // The second ring runs half a cycle behind the first. Phase 0.7 gives 0.7 and 0.2, so the
    // alphas are 0.12 and 0.32. The radii are 0.874 and 0.664 of half the smaller side.
    val fs: Array<Float> = arrayOf(phase.value, (phase.value + 0.5f) % 1f)
    for (f in fs) {
        drawCircle(
            color = color.copy(alpha = 0.4f * (1f - f)), // pehmeä häipyminen
            radius = (0.58f + f * 0.42f) * (size.minDimension / 2f),
            style = Stroke(width = 2.dp.toPx()),
        )
    }
}

/**
 * The value and text are fixed once when the mapper is built. Each later call passes only the
 * line.
 */
fun SubscriptionMapper(value: Long, text: String): (String) -> Any? = { line ->
    SubscriptionRepository.transform(value, text, line)
}
