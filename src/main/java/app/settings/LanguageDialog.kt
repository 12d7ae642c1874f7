/*
 * Shows the settings bottom sheet, made of an optional privacy-options header and an optional
 * language picker. The current tag comes from LocaleManager.current and marks its row. Tapping a
 * row saves that tag through LocaleManager, dismisses the sheet and recreates the hosting activity
 * so the new locale takes effect. The two options are independent, so the sheet can open with
 * either part, both parts or neither.
 */
package app.settings

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.home.ListItemsHeader
import app.home.ThemeColors
import com.galriria.vpn.R
import com.galriria.vpn.core.LocaleManager

/**
 * The settings sheet: the privacy-options row when [onPrivacy] is given, then the language list
 * with the current language marked. A pick saves the tag, closes the sheet and recreates the
 * activity in the new language.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LanguageDialog(onDismiss: () -> Unit, showLanguages: Boolean, onPrivacy: (() -> Unit)?) {
    // The composition's context is used both to read and save the language and, when it is an
    // Activity, to recreate it.
    val context = LocalContext.current
    // This is the label for the blank tag, resolved once and shared by all rows.
    val systemDefault = stringResource(R.string.language_auto)
    // selected is read once per composition. Each row compares its own tag with it to decide the
    // highlight and the check mark.
    val selected = LocaleManager.current(context)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = ThemeColors.surface,
    ) {
        LazyColumn(Modifier.padding(start = 20.dp, end = 20.dp, bottom = 32.dp)) {
            // The header row appears only when a privacy callback is given; a null callback hides
            // it.
            if (onPrivacy != null) item { ListItemsHeader(onPrivacy) }
            if (showLanguages) {
                item {
                    Text(
                        stringResource(R.string.language),
                        color = ThemeColors.text, fontSize = 18.sp, fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(Modifier.height(12.dp))
                }
                // Rows are keyed by tag, so every tag in LocaleManager.languages must be distinct,
                // because the lazy list rejects duplicate keys.
                items(LocaleManager.languages, key = { it.tag }) { lang ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp))
                            .background(if (lang.tag == selected) ThemeColors.surfaceSelected else ThemeColors.surface)
                            .clickable {
                                // The tag is saved before the sheet closes and the activity is
                                // recreated, so the recreated activity reads the new choice. If
                                // the context is not an Activity, the choice is still saved but
                                // nothing is recreated here.
                                LocaleManager.save(context, lang.tag)
                                onDismiss()
                                (context as? Activity)?.recreate()
                            }
                            .padding(14.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A blank tag is the follow-the-system entry, so it shows the localized
                        // auto label instead of a native name.
                        Text(
                            if (lang.tag.isBlank()) systemDefault else lang.native,
                            Modifier.weight(1f),
                            color = ThemeColors.text, fontSize = 16.sp, fontWeight = FontWeight.Medium,
                        )
                        if (lang.tag == selected) {
                            // The check mark has no content description; the highlight colour
                            // marks the same row.
                            Icon(Icons.Filled.Check, null, Modifier.size(22.dp), tint = ThemeColors.success)
                        }
                    }
                    // The spacer sits inside each item, so a gap also follows the last row.
                    Spacer(Modifier.height(8.dp))
                }
            }
        }
    }
}
