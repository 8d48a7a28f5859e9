package com.pritero.ircclient.ui.settings

// Default per-item lambda of the user list that always yields null.
object UserListNoContentType : Function1<Any?, Nothing?> {

  /**
   * The argument is ignored, so every item gets a null content type.
   */
  override fun invoke(ignoredParameter: Any?): Nothing? = null
}
