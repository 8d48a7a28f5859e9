/*
 * Adapts a per-item content-type function to the list's index-based lookup.
 */
package com.pritero.ircclient.ui.discovery

class ChannelListItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(this.items[index])
}
