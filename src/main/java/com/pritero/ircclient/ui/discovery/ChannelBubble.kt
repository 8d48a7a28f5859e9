/*
 * Draws one discovered channel as a full-width card. The top row holds the name, cut to one line
 * and filling the width left by the user count on the right. Below it sits the topic, if there is
 * one, cut to two lines.
 */
package com.pritero.ircclient.ui.discovery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.pritero.ircclient.data.local.entities.ChannelDiscoveryEntity
import com.pritero.ircclient.data.local.entities.SettingsEntity

/**
 * One channel of a LIST reply: name, user count and topic. A selected channel is drawn in the
 * primary container colour; a tap calls onClick.
 */
@Composable
fun ChannelBubble(
    channel: ChannelDiscoveryEntity,
    isSelected: Boolean,
    settings: SettingsEntity?,
    onClick: () -> Unit
) {
    // clickable comes after padding in the chain, so the 8 by 4 dp outer margin is not part of the
    // tap area and only the card itself reacts.
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp).clickable(onClick = onClick),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the name whatever width the count leaves, so a long name ends
                // in an ellipsis while the count stays visible at the right edge.
                Text(
                    channel.channelName,
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text("${channel.userCount}", style = MaterialTheme.typography.labelMedium)
            }
            // A blank topic is skipped, so a channel without one shows only its single row and no
            // empty line.
            if (channel.topic.isNotBlank()) {
                Text(
                    channel.topic,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
