/*
 * Draws a tappable banner row with a 10% gold tint, a play icon and a gold count line built from a
 * string resource, with a 12 dp gap below it.
 */
package app.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galriria.vpn.R

@Composable
internal fun CountryHeaderItem(onHeaderClick: () -> Unit, inviteTarget: Int) {
    // The modifier order matches AutoServerItem: clip comes before background so the gold fill is
    // rounded, and clickable comes before padding so taps on the padding still count.
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(ThemeColors.gold.copy(alpha = 0.1f)).clickable(onClick = onHeaderClick).padding(horizontal = 14.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null contentDescription marks the icon as decorative, so accessibility services read
        // only the text beside it.
        Icon(Icons.Filled.PlayArrow, contentDescription = null, modifier = Modifier.size(20.dp), tint = ThemeColors.gold)
        // inviteTarget is passed as the format argument of the string resource.
        Text(text = stringResource(R.string.country_server_count, inviteTarget), color = ThemeColors.gold, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
    // ServerListContent adds no spacing of its own after this item, so this Spacer alone separates
    // the banner from the server groups.
    Spacer(modifier = Modifier.height(12.dp))
}
