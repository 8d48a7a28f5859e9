/*
 * Renders one chat row through ChatListItem, passing the target, current settings and two
 * callbacks.
 */
package com.pritero.ircclient.ui.chats

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.pritero.ircclient.data.local.dao.TargetInfo
import com.pritero.ircclient.data.local.entities.SettingsEntity

@Composable
internal fun RowScope.ChatRowContent(
    targetInfo: TargetInfo,
    viewModel: ChatsViewModel,
    onTargetClick: (Long, String) -> Unit,
    settings: State<SettingsEntity?>
) {
    // Reading the State during composition recomposes the row when settings change; the value may
    // be null.
    val currentSettings = settings.value
    ChatListItem(
        targetInfo,
        currentSettings,
        {
            // Toggles favorite state for this exact server and target pair.
            viewModel.toggleFavorite(
                targetInfo.serverId,
                targetInfo.target
            )
        },
        { onTargetClick(targetInfo.serverId, targetInfo.target) }
    )
}
