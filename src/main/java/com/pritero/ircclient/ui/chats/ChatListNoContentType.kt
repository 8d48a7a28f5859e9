/*
 * Supplies a content-type function that maps every item to null.
 */
package com.pritero.ircclient.ui.chats

val ChatListNoContentType: (Any?) -> Nothing? = { null }
