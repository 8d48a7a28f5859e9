/*
 * Maps a Number index, truncated to Int, to that item's content type.
 */
package com.pritero.ircclient.ui.settings

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(index: Any?) = (index as Number).toInt().let { contentType(items[it]) }
}
