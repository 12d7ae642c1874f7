/*
 * Wraps the server list sheet's body as a ColumnScope content lambda that a bottom sheet can take
 * as its slot. Every row comes from ServerListContent inside one padded LazyColumn.
 */
package app.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galriria.vpn.core.AdsManager
import com.galriria.vpn.data.ServerLocation
import java.util.LinkedHashMap

/**
 * The returned lambda captures every argument as given and remembers nothing itself.
 * ServerListContent takes turboActive before autoSelected and showFast, which differs from this
 * signature's order, so keep the positions matched when editing either one.
 */
internal fun serverSheetContent(
    inviteTarget: Int,
    onSelectAuto: () -> Unit,
    onWatchAd: () -> Unit,
    onInvite: () -> Unit,
    onSelect: (ServerLocation) -> Unit,
    offer: AdsManager.TurboOffer?,
    offerText: String?,
    selectedId: String?,
    groupedByCountry: LinkedHashMap<String, MutableList<ServerLocation>>,
    locations: List<ServerLocation>,
    autoSelected: Boolean,
    showFast: Boolean,
    turboActive: Boolean
): @Composable ColumnScope.() -> Unit = {
    LazyColumn(
        Modifier.padding(start = 20.dp, end = 20.dp, bottom = 32.dp),
        content = ServerListContent(
            inviteTarget, onSelectAuto, onWatchAd, onInvite, onSelect, offer, offerText, selectedId,
            groupedByCountry, locations, turboActive, autoSelected, showFast
        )
    )
}
