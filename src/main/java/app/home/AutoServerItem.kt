/*
 * Draws the automatic-server choice as one rounded, full-width list row with a 12 dp gap below it.
 * The row holds an emoji, two lines of text from string resources and a check icon. The background
 * colour and the icon both come from the selected flag, so the caller only passes that flag and a
 * click handler.
 */
package app.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galriria.vpn.R

/**
 * The whole card is the click target. Both the background and the check icon follow
 * selected.
 */
@Composable
internal fun AutoServerItem(selected: Boolean, onClick: () -> Unit) {
    // Clip comes before background so the fill is rounded. Clickable comes before padding so the
    // padded area still takes taps.
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(if (selected) ThemeColors.surfaceSelected else ThemeColors.surface).clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("🌐", fontSize = 24.sp)
        // weight(1f) gives the text column all the width that the emoji, the icon and the 14 dp
        // gaps leave over, which keeps the icon against the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = stringResource(R.string.auto_best_server_auto), color = ThemeColors.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(text = stringResource(R.string.choose_location_below), color = ThemeColors.subText, fontSize = 12.sp)
        }
        // When selected is false the icon is not composed at all, so the text column widens into
        // that space instead of leaving a blank slot.
        if (selected) {
            Icon(
                Icons.Filled.CheckCircle,
                contentDescription = stringResource(R.string.change_location),
                modifier = Modifier.size(22.dp),
                tint = ThemeColors.accent,
            )
        }
    }
    // The Spacer sits outside the Row, so the 12 dp gap below the card is not tinted and does not
    // take taps.
    Spacer(modifier = Modifier.height(12.dp))
}
