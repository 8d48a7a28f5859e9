package com.pritero.ircclient.ui.discovery

/**
 * Returns null for every item, so the list gets no stable key from this default.
 */
object ChannelListItemsKeyDefault : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
