package com.pritero.ircclient.ui.settings

// Resolves the key of the user at the given list index.
class UserListKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : Function1<Int, Any?> {

  /**
   * Keys must be unique across the list, or the lazy list rejects them. Uniqueness depends on the
   * key function passed in.
   */
  override fun invoke(index: Int): Any? = key(items[index])
}
