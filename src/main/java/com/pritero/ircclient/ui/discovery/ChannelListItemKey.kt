/*
 * Maps a list index to its item's key through the given function.
 */
package com.pritero.ircclient.ui.discovery

class ChannelListItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(this.items[index])
}
