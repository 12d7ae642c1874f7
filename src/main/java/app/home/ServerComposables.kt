/*
 * Renders the server picker: a selectable row for one server, a placeholder message for an empty
 * list, and the modal bottom sheet that holds them. ServerSheet groups the incoming locations by
 * country and passes the groups, the flat list, the selection flags and every callback to
 * serverSheetContent, whose result becomes the sheet's body. The selection itself lives with the
 * caller, which passes selectedId and autoSelected in and gets choices back through the callbacks.
 */
package app.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galriria.vpn.R
import com.galriria.vpn.core.AdsManager
import com.galriria.vpn.data.ServerLocation

/**
 * A tappable server row where the whole row is the click target. With showFast, the name gets a
 * bolt and the subtitle shows the free-server label in the accent colour. Otherwise it shows the
 * premium-plan label in the muted colour.
 */
@Composable
fun ServerRow(location: ServerLocation, selected: Boolean, showFast: Boolean, onClick: () -> Unit) {
    // Clip comes before background, so the fill gets the 14dp rounded corners. Clickable comes
    // before padding, so the padded area is part of the touch target.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) ThemeColors.surfaceSelected else ThemeColors.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 13.dp),
        Arrangement.spacedBy(14.dp),
        Alignment.CenterVertically
    ) {
        // A flag that is empty or only whitespace falls back to the globe emoji, so the row never
        // starts with a blank cell.
        Text(if (location.flag.isBlank()) "🌐" else location.flag, fontSize = 24.sp)
        // Weight 1f gives this column all the width left over after the flag and the optional
        // check icon, which pushes the icon to the trailing edge.
        Column(Modifier.weight(1f)) {
            // The bolt is added only to the displayed text; location.name itself is not changed.
            Text(
                if (showFast) location.name + " ⚡" else location.name,
                color = ThemeColors.text,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
            // The subtitle depends on showFast alone, not on selection: true gives the free_server
            // label in the accent colour, false gives the premium_plan label in the muted colour.
            Text(
                stringResource(if (showFast) R.string.free_server else R.string.premium_plan),
                color = (if (showFast) { ThemeColors.accent } else { ThemeColors.muted }),
                fontSize = 12.sp
            )
        }
        // Only the selected row gets a trailing icon; in other rows the weighted column takes that
        // width.
        if (selected) {
            Icon(
                Icons.Filled.Check,
                stringResource(R.string.cd_selected),
                Modifier.size(22.dp),
                tint = ThemeColors.primary
            )
        }
    }
}

/** Shown in the server sheet while there is no server to list. */
@Composable
fun EmptyServerListPlaceholder() {
    // Full width together with centred alignment places the message in the horizontal middle of
    // the sheet.
    Text(
        stringResource(R.string.vpn_err_no_server),
        Modifier.fillMaxWidth().padding(vertical = 24.dp),
        color = ThemeColors.subText,
        fontSize = 14.sp,
        textAlign = TextAlign.Center
    )
}

/**
 * Bottom sheet listing the servers grouped by country.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServerSheet(
    locations: List<ServerLocation>,
    selectedId: String?,
    onSelect: (ServerLocation) -> Unit,
    onDismiss: () -> Unit,
    autoSelected: Boolean,
    onSelectAuto: () -> Unit,
    showFast: Boolean,
    inviteTarget: Int,
    turboActive: Boolean,
    onInvite: () -> Unit,
    offer: AdsManager.TurboOffer?,
    offerText: String?,
    onWatchAd: () -> Unit
) {
    // Grouping into a LinkedHashMap keeps countries in the order their first server appears, and
    // servers keep list order within a group. For example [DE-1, US-1, DE-2] gives DE to [DE-1,
    // DE-2] and US to [US-1]. An empty list gives an empty map. The grouping is recomputed on
    // every recomposition.
    val grouped = locations.groupByTo(LinkedHashMap()) { it.country }
    // skipPartiallyExpanded = true opens the sheet fully expanded with no half-height stop.
    // Swiping down or tapping the scrim calls onDismiss, and the caller must then drop the sheet
    // from composition.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = ThemeColors.surface,
        content = serverSheetContent(
            inviteTarget,
            onSelectAuto,
            onWatchAd,
            onInvite,
            onSelect,
            offer,
            offerText,
            selectedId,
            grouped,
            locations,
            autoSelected,
            showFast,
            turboActive
        )
    )
}
