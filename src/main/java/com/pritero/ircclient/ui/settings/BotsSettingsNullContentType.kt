package com.pritero.ircclient.ui.settings

/**
 * Gives every item the same null content type, whatever the item is.
 */
internal object BotsSettingsNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
