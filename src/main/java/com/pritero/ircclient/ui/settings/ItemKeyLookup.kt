/*
 * Turns an item-based key function into an index-based one by applying it to the list item at that
 * index.
 */
package com.pritero.ircclient.ui.settings

import com.pritero.ircclient.data.local.entities.AsciiArtEntity

class ItemKeyLookup(private val key: (Any?) -> Any?, private val items: List<AsciiArtEntity>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
