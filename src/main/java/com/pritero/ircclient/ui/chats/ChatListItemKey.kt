package com.pritero.ircclient.ui.chats

// Maps a list index to the key of the item at that index.
class ChatListItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    /**
     * Throws if index is outside items; the key must stay stable across recompositions.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
