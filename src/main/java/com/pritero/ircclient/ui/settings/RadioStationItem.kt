/*
 * Renders one row of a lazy list of gallery radio stations, with the name and URL on the left and
 * an install button on the right. The row checks the saved-stations State to choose whether the
 * button is enabled and which label it shows. Pressing the button passes the entity to the view
 * model's installGalleryRadio.
 */
package com.pritero.ircclient.ui.settings

import androidx.compose.foundation.layout.Arrangement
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
import com.pritero.ircclient.data.local.entities.RadioStationEntity
import com.pritero.ircclient.ui.chats.ChatsViewModel

internal class RadioStationItem(
    private val items: List<RadioStationEntity>,
    private val stations: State<List<RadioStationEntity>>,
    private val viewModel: ChatsViewModel,
) {
    /**
     * Reading stations.value during composition makes this row recompose whenever the saved list
     * changes.
     */
    @Composable operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or this access throws.
        val entity: RadioStationEntity = items[i]
        // A gallery station counts as installed when a saved station has the same URL.
        val isInstalled = stations.value.any { it.url == entity.url }
        // Lays out the text column and the button side by side, vertically centred, with 4 dp
        // above and below.
        Row(
            Modifier.fillMaxWidth().padding(vertical = 4.dp),
            Arrangement.Start,
            Alignment.CenterVertically,
        ) {
            // weight(1F) gives the column whatever width the button leaves, so the button keeps
            // its own size.
            Column(
                Modifier.weight(1F),
                Arrangement.Top,
                Alignment.Start,
            ) {
                Text(entity.name, style = MaterialTheme.typography.bodyLarge)
                // The URL sits under the name, in the outline colour at label size.
                Text(
                    entity.url,
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // Kept across recompositions until viewModel or entity changes, so the same lambda
            // instance is reused.
            val onInstall = remember(viewModel, entity) { { viewModel.installGalleryRadio(entity) } }
            // Disabled once a saved station has this URL, so this button cannot install the same
            // station twice.
            Button(
                onInstall,
                Modifier.padding(start = 8.dp),
                enabled = !isInstalled,
            ) {
                // The label follows the same installed check that disables the button.
                Text(stringResource(if (isInstalled) R.string.already_installed else R.string.install))
            }
        }
    }
}
