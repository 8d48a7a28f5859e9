/*
 * Renders one bot gallery entry as a row, with the bot's name and description on the left and an
 * install button on the right. The row reads the local bots from a Compose State, so it updates
 * when that list changes. It disables the button once a local bot has the same name. A click
 * passes the gallery item to the view model's installGalleryBot.
 */
package com.pritero.ircclient.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pritero.ircclient.R
import com.pritero.ircclient.data.local.entities.BotWithCommands
import com.pritero.ircclient.ui.chats.ChatsViewModel

internal class BotsSettingsItemContent(
    private val items: List<ChatsViewModel.BotGalleryItem>,
    private val botsWithCommandsDelegate: State<List<BotWithCommands>>,
    private val viewModel: ChatsViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or this throws IndexOutOfBoundsException.
        val item = items[index]
        // Reading the state during composition subscribes this row to it. After an install adds a
        // bot with the same name, the row recomposes and shows the button as disabled.
        val botsWithCommands by botsWithCommandsDelegate
        // A gallery bot counts as installed when a local bot has the same name
        val isInstalled = botsWithCommands.any { it.bot.name == item.bot.name }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight lets the text column take the leftover width, so the button keeps its
            // natural size at the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.bot.name,
                    style = MaterialTheme.typography.bodyLarge,
                )

                Text(
                    text = item.bot.description,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.outline,
                )
            }

            Button(
                modifier = Modifier.padding(start = 8.dp),
                onClick = { viewModel.installGalleryBot(item) },
                enabled = !isInstalled,
            ) {
                Text(
                    text = stringResource(
                        if (isInstalled) {
                            R.string.already_installed
                        } else {
                            R.string.install
                        }
                    ),
                )
            }
        }
    }
}
