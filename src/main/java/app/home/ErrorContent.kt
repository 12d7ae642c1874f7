/*
 * Shows a thrown error under AppTheme as an error banner with a localized title and its full stack
 * trace as message.
 */
package app.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.dialog.ErrorBanner
import com.galriria.vpn.R

@Composable
internal fun ErrorContent(error: Throwable) {
    AppTheme {
        ErrorBanner(
            title = stringResource(R.string.error_title),
            message = error.stackTraceToString(),
        )
    }
}
