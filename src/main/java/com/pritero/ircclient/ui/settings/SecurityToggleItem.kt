package com.pritero.ircclient.ui.settings

import androidx.compose.material3.ListItem
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.pritero.ircclient.data.local.entities.SettingsEntity

/**
 * A settings row with a title, a subtitle and a switch; the switch reports the new value through
 * onChange. settings is the snapshot the row was built from.
 */
@Composable
fun SecurityToggleItem(
    title: String,
    subtitle: String,
    checked: Boolean,
    settings: SettingsEntity,
    onChange: (Boolean) -> Unit
) {
    // The switch is controlled. It shows only checked, so it moves only after the caller passes
    // the new value back through checked.
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = { Text(subtitle) },
        trailingContent = { Switch(checked = checked, onCheckedChange = onChange) }
    )
}
