package com.pritero.ircclient.ui.settings

// Resolves the content type of the user at the given list index.
class UserListContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
  Function1<Int, Any?> {

  /**
   * Items with equal content types can share recycled compositions. The index must be valid for
   * the items list.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
