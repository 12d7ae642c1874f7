/*
 * Button rows for a quota limit prompt. The label of each button comes from QuotaButtonLabel, with
 * a different index per button. QuotaScreen offers a dismiss button and an invite button, and the
 * invite button dismisses first. QuotaScreenButton clears the shared usedState before dismissing.
 */
package app.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.galriria.vpn.data.QuotaCfg

@Composable
fun QuotaScreen(onDismiss: () -> Unit, onInvite: () -> Unit, quotaCfg: QuotaCfg) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        TextButton(onClick = onDismiss) {
            QuotaButtonLabel(quotaCfg, 0)
        }

        // Dismisses before opening the invite. Remembered without keys, so it keeps the first
        // onDismiss and onInvite it saw.
        val action = remember { {
                onDismiss()
                onInvite()
            } }

        TextButton(onClick = action) {
            QuotaButtonLabel(quotaCfg, 1)
        }
    }

}

@Composable
fun QuotaScreenButton(onDismiss: () -> Unit, usedState: MutableState<Boolean?>, loadingState: MutableState<Boolean>, quotaCfg: QuotaCfg) {
    // Like the invite action above, this lambda is remembered without keys. Setting usedState to
    // null comes before onDismiss, so the cleared state is already in place when the dismiss
    // handler runs.
    val action = remember { {
            usedState.value = null
            onDismiss()
        } }

    TextButton(onClick = action) {
        QuotaButtonLabel(quotaCfg, 3)
    }
}
