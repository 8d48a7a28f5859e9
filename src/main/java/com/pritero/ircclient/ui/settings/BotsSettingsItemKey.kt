/*
 * Turns a key function that takes an item into a lookup by index over items, where each index
 * reads one item.
 */
package com.pritero.ircclient.ui.settings

import com.pritero.ircclient.ui.chats.ChatsViewModel

internal class BotsSettingsItemKey(
    private val key: (item: ChatsViewModel.BotGalleryItem) -> Any,
    private val items: List<ChatsViewModel.BotGalleryItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
