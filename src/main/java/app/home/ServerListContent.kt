package app.home

import androidx.compose.foundation.lazy.LazyListScope
import com.galriria.vpn.core.AdsManager
import com.galriria.vpn.data.ServerLocation

/**
 * Emits the home list rows in a fixed order: header placeholder, auto-server row or empty
 * placeholder, optional title, offer or country header, then each server group.
 */
class ServerListContent(private val inviteTarget: Int, private val onSelectAuto: () -> Unit, private val onOfferClick: () -> Unit, private val onInvite: () -> Unit, private val onServerSelect: (ServerLocation) -> Unit, private val turboOffer: AdsManager.TurboOffer?, private val title: String?, private val selectedId: String?, private val groupedServers: Map<String, List<ServerLocation>>, private val items: List<Any?>, private val showHeader: Boolean, private val autoSelected: Boolean, private val showFast: Boolean) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        scope.item { ListItemsCount(items) }

        if (items.isNotEmpty()) {

            scope.item { AutoServerItem(selected = autoSelected, onClick = onSelectAuto) }

        }

        // Exactly one of the auto-server row and the empty placeholder is shown, since the two checks
        // are complementary.
        if (items.isEmpty()) {

            scope.item { EmptyServerListPlaceholder() }

        }

        if (title != null) {

            scope.item { ListItemsTitle(title) }

        }

        // A present offer takes precedence, so showHeader is ignored whenever turboOffer is
        // non-null.
        if (turboOffer != null) {

            scope.item { TurboOfferItem(offer = turboOffer, inviteTarget = inviteTarget, onOfferClick = onOfferClick, onInvite = onInvite) }

        } else if (showHeader) {

            scope.item { CountryHeaderItem(onHeaderClick = onInvite, inviteTarget = inviteTarget) }
            // Visual spacer is already taken care of within CountryHeaderItem's Spacer

        }

        // Groups render in insertion order of the LinkedHashMap. Each list must be non-empty,
        // because first() throws otherwise.
        for ((_, servers) in groupedServers) {
            scope.serverItemContent(servers.first(), showFast, servers)
            scope.serverListItemContent(servers, selectedId, showFast, onServerSelect)
        }
    }
}
