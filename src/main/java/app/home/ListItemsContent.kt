/*
 * Composable pieces of a list screen that callers place one after another. ListItemsFlow shows
 * each promo method as a small white pill. ListItemsHeader is a clickable card row that reports
 * taps through its callback. ListItemsCount shows a heading and a count line. ListItemsTitle shows
 * a formatted title. The header and the count each emit a trailing Spacer. That spacing only acts
 * as vertical gap when the caller stacks these pieces in a vertical layout.
 */
package app.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galriria.vpn.R

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ListItemsFlow(promo: PromoUi) {
    FlowRow {
        // Each entry is destructured into a name and a color. The color tints the text, while the
        // pill background stays white. FlowRow wraps the pills onto new lines when the row is
        // full. An empty list draws nothing.
        promo.methods.forEach { (name, color) ->
            Text(
                text = name,
                modifier = Modifier
                    .clip(RoundedCornerShape(9.dp))
                    .background(Color.White)
                    .padding(horizontal = 7.dp, vertical = 2.dp),
                color = color,
                fontSize = 9.5.sp,
                fontWeight = FontWeight.ExtraBold,
                lineHeight = 13.sp,
                maxLines = 1,
                style = TextStyle.Default,
            )
        }
    }
}

@Composable
fun ListItemsHeader(onClick: () -> Unit){
    // The clip comes before the background and the clickable. This keeps both the fill and the
    // press ripple inside the rounded corners. The padding comes after the clickable, so the whole
    // padded area takes taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(ThemeColors.card)
            .clickable(onClick = remember(onClick) { { onClick() } })
            .padding(horizontal = 14.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.Info,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = ThemeColors.text,
        )
        Text(text = stringResource(R.string.faq_title), color = ThemeColors.muted, fontSize = 16.sp, fontWeight = FontWeight.Medium)
    }
    // This spacer is a sibling of the Row, not part of the card. It adds its gap below the card in
    // whatever parent holds this call.
    Spacer(modifier = Modifier.height(16.dp))
}

/**
 * Only the size of items is read, never its elements. An empty list shows a count of 0.
 */
@Composable
fun ListItemsCount(items: List<*>) {
    Text(
        text = stringResource(R.string.monthly_data),
        color = ThemeColors.muted,
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
    )
    Spacer(modifier = Modifier.height(4.dp))
    // The item count is passed as the format argument of the prefix string resource.
    Text(
        text = stringResource(R.string.active_uses_prefix, items.size),
        color = ThemeColors.text,
        fontSize = 13.sp,
    )

    Spacer(modifier = Modifier.height(16.dp))
}


@Composable
fun ListItemsTitle(title: String) {
    // The given title is inserted into the string resource as its format argument, not shown on
    // its own.
    Text(
        text = stringResource(R.string.app_name_prefix, title),
        modifier = Modifier.padding(bottom = 12.dp),
        color = ThemeColors.outline,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
