/*
 * Adds a single header item to a lazy list. The header shows a flag, the name taken from
 * location.config, an optional bolt, and the size of the list passed in. The bolt needs both
 * showFast and config.fast.
 */
package app.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galriria.vpn.data.ServerLocation

/** Country header: flag, country name and the number of servers in the group. */
internal fun LazyListScope.serverItemContent(
    location: ServerLocation,
    showFast: Boolean,
    locations: List<ServerLocation>
) {
    // The header is added without a key, so the list tracks it by position.
    item {
        Row(
            Modifier.padding(top = 8.dp, bottom = 8.dp),
            Arrangement.spacedBy(8.dp),
            Alignment.CenterVertically
        ) {
            // A blank flag falls back to the globe emoji, as it does in ServerRow.
            Text(if (location.flag.isBlank()) "🌐" else location.flag, fontSize = 18.sp)
            // The count is simply locations.size. For example, with showFast and config.fast both
            // true and three locations, the text is the config name followed by " ⚡ (3)".
            Text(
                location.config.name + (if (showFast && location.config.fast) " ⚡" else "") + " (${locations.size})",
                color = ThemeColors.muted,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
