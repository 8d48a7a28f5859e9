package com.pritero.ircclient.ui.settings

// Resolves the content type of the ignored phrase at the given list index.
class PhraseIgnoreListContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
  Function1<Int, Any?> {

  /**
   * The index must be within the items list, which the lazy list guarantees as long as it was
   * built from the same list.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
