package com.pritero.ircclient.ui.discovery

/**
 * Returns null for every item, so all items share one content type.
 */
object ChannelListNoContentType : (Any?) -> Void? {
    /**
     * A null content type puts every row in one shared reuse pool.
     */
    override fun invoke(item: Any?): Void? = null
}
