package com.pritero.ircclient.ui.chats

/**
 * Default content type: every item gets null, so all items share one type.
 */
val InlinedItemsDefault1: (Any?) -> Nothing? = { null }
