/*
 * Renders one row of an ASCII art gallery list: the item's name, a small label saying whether it
 * is a phrase or ASCII art, and an install button. The row takes its item from a fixed list by
 * index and checks it against the current installed entries in artsState. That single installed
 * flag drives both the button's enabled state and, through InstalledButtonLabel, its text.
 * Clicking hands the item to the view model through InstallGalleryAsciiAction.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pritero.ircclient.R
import com.pritero.ircclient.data.local.entities.AsciiArtEntity
import com.pritero.ircclient.ui.chats.ChatsViewModel

class AsciiItemContent(
    private val items: List<AsciiArtEntity>,
    private val artsState: State<List<AsciiArtEntity>>,
    private val viewModel: ChatsViewModel,
) {

    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        // A gallery item counts as installed when an entry with the same name and content already exists
        val isInstalled = artsState.value.any {
            it.name == item.name && it.content == item.content
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(item.name, style = MaterialTheme.typography.bodyLarge)
                Text(
                    if (item.isPhrase) stringResource(id = R.string.phrase)
                    else stringResource(id = R.string.ascii_art),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The button is disabled once a matching entry exists, so the same entry cannot be
            // installed twice from this row.
            Button(
                onClick = remember(viewModel, item) { InstallGalleryAsciiAction(viewModel, item) },
                modifier = Modifier.padding(start = 8.dp),
                enabled = !isInstalled,
            ) {
                with(InstalledButtonLabel(isInstalled)) { invoke() }
            }
        }
    }
}
