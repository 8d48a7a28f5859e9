package com.pritero.ircclient.ui.chats

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Badge
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import com.pritero.ircclient.data.local.dao.TargetInfo
import com.pritero.ircclient.data.local.entities.SettingsEntity

/**
 * One row of the chats list: the target's name and topic, its unread count and a favourite star.
 * Tapping the row opens the chat; tapping the star toggles the favourite.
 */
@Composable
fun ChatListItem(
    targetInfo: TargetInfo,
    settings: SettingsEntity?,
    onFavorite: () -> Unit,
    onClick: () -> Unit
) {
    val unread = targetInfo.unreadCount ?: 0
    val isFavorite = targetInfo.isFavorite == true
    ListItem(
        headlineContent = { Text(targetInfo.target, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        supportingContent = if (!targetInfo.topic.isNullOrBlank()) {
            { Text(targetInfo.topic, maxLines = 1, overflow = TextOverflow.Ellipsis) }
        } else null,
        trailingContent = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (unread > 0) {
                    Badge { Text("$unread") }
                }
                IconButton(onClick = onFavorite) {
                    Icon(
                        if (isFavorite) Icons.Default.Star else Icons.Default.StarBorder,
                        contentDescription = null,
                        tint = if (isFavorite) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
                    )
                }
            }
        }
    )
}
