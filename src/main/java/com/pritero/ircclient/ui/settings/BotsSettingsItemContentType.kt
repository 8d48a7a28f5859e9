/*
 * Adapts a content-type function that takes an item into one that takes an index, looking the item
 * up in items.
 */
package com.pritero.ircclient.ui.settings

import com.pritero.ircclient.ui.chats.ChatsViewModel

internal class BotsSettingsItemContentType(
    private val contentType: (item: ChatsViewModel.BotGalleryItem) -> Any?,
    private val items: List<ChatsViewModel.BotGalleryItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
