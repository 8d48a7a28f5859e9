/*
 * Shows one selectable channel row in the discovery list and toggles that channel's membership in
 * a shared set of selected names when the row is tapped. The list item at the given index must be
 * a ChannelDiscoveryEntity. Selection and settings are read from Compose state during composition,
 * so either changing recomposes the row.
 */
package com.pritero.ircclient.ui.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.pritero.ircclient.data.local.entities.ChannelDiscoveryEntity
import com.pritero.ircclient.data.local.entities.SettingsEntity

class ChannelListItemContent(
    private val items: List<Any?>,
    private val selectedChannelsState: MutableState<Set<String>>,
    private val settingsState: State<SettingsEntity?>
) {
    /**
     * The item at index is cast to ChannelDiscoveryEntity and throws if it is anything else; the
     * scope parameter is not read.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) =
        (items.get(index) as ChannelDiscoveryEntity).run {
            val isSelected = selectedChannelsState.value.contains(channelName)

            // Settings may still be null here and are passed to ChannelBubble unchanged.
            settingsState.value.let { settings ->
                ChannelBubble(
                    channel = this,
                    isSelected = isSelected,
                    settings = settings,
                    onClick = {
                        selectedChannelsState.value = if (isSelected) {
                            // Plus and minus build a new Set, and assigning it to the state
                            // triggers recomposition; with {"#a"}, tapping "#b" gives {"#a","#b"}
                            // and tapping "#a" again gives {"#b"}.
                            selectedChannelsState.value - channelName
                        } else selectedChannelsState.value + channelName
                    },
                )
            }
        }
}
