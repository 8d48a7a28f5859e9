package com.pritero.ircclient.ui.settings

// Default content type for lazy list items: none.
internal object NoContentType : (Any?) -> Nothing? { override fun invoke(item: Any?) = null }
