package app.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

@Composable
internal fun ErrorContent(error: Throwable) {
    AppTheme {
        // The message is the full stack trace text, not just the exception message.
        ErrorScreen(
            title = stringResource(R.string.error_title),
            message = error.stackTraceToString(),
        )
    }
}
