/*
 * Adds one lazy item per location, each a ServerRow followed by an 8dp spacer. A tap passes that
 * row's location to onSelect.
 */
package app.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galriria.vpn.data.ServerLocation

internal fun LazyListScope.serverListItemContent(
    locations: List<ServerLocation>,
    selectedId: String?,
    showFast: Boolean,
    onSelect: (ServerLocation) -> Unit
) {
    // Items are added without keys, so rows are tracked by position.
    items(locations) { location ->
        val selected = location.id == selectedId
        // The fast styling needs both flags. With showFast false, every row shows the premium
        // label.
        val fast = showFast && location.config.fast
        ServerRow(location, selected, fast) { onSelect(location) }
        Spacer(Modifier.height(8.dp))
    }
}
