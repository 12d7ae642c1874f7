/*
 * Composables that render the text fields of a quota config. The invite call to action appears
 * only when it is not blank.
 */
package app.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galriria.vpn.data.QuotaCfg

@Composable
fun QuotaText(quotaCfg: QuotaCfg) {
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // The reset text is always shown, even when it is empty.
        Text(
            text = quotaCfg.reset_text,
            fontSize = 12.sp,
            modifier = Modifier,
            textAlign = TextAlign.Center
        )
        if(quotaCfg.invite_cta.isNotBlank()) {
            Text(
                text = quotaCfg.invite_cta,
                color = ThemeColors.outline,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 6.dp),
                textAlign = TextAlign.Center
            )
        }
    }
}

@Composable
fun QuotaTitle(quotaCfg: QuotaCfg) {
    Text(quotaCfg.over_title)
}

@Composable
fun QuotaBody(quotaCfg: QuotaCfg) {
    // The parts are joined as reset text, a newline, then the body. If reset_text is "A",
    // over_body is "B" and invite_cta is blank, the result is "A\nB". A non-blank call to action
    // adds a blank line before it.
    Text(
        text = quotaCfg.reset_text + "\n" +
                quotaCfg.over_body +
                if (quotaCfg.invite_cta.isNotBlank()) "\n\n${quotaCfg.invite_cta}" else "",
    )
}
