/*
 * Shows a failure as a full-screen column on the brand gradient: a bold title, a fixed gap, then
 * the message, with a retry button added only when a callback is passed.
 */
package app.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.home.ThemeColors
import com.galriria.vpn.R

/** Full-screen error: a title, the scrollable message and, when given, a retry button. */
@Composable
fun ErrorBanner(title: String, message: String, onRetry: (() -> Unit)? = null) {
    // The background comes before systemBarsPadding, so the gradient also fills behind the system
    // bars. The 24 dp padding is then added inside those insets.
    Column(
        Modifier.fillMaxSize()
            .background(Brush.verticalGradient(listOf(ThemeColors.bgTop, ThemeColors.bgBottom)))
            .systemBarsPadding()
            .padding(24.dp)
    ) {
        Text(title, color = ThemeColors.text, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        // weight(1f, fill = false) caps the message at the height that is left without stretching
        // a short message. A long message scrolls inside that space, and the retry button below
        // stays on screen.
        Text(
            message, Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()),
            color = ThemeColors.subText, fontSize = 12.sp
        )
        // With the default null onRetry, no button is laid out and the column ends with the
        // message.
        if (onRetry != null) {
            TextButton(onClick = onRetry) { Text(stringResource(R.string.retry), color = ThemeColors.accent) }
        }
    }
}
