/*
 * Maps a Number index, truncated to Int, to the key of that item.
 */
package com.pritero.ircclient.ui.settings

internal class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Any?) -> Any {
    override fun invoke(index: Any?) = (index as Number).toInt().let { key(items[it]) }
}
