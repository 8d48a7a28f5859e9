/*
 * Turns an item-based content type function into an index-based one by passing it the list item at
 * that index.
 */
package com.pritero.ircclient.ui.settings

import com.pritero.ircclient.data.local.entities.AsciiArtEntity

class ItemContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<AsciiArtEntity>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
