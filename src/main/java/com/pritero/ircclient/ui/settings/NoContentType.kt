package com.pritero.ircclient.ui.settings

// Default content type for lazy list items: none.
private object NoContentType : (Any?) -> Nothing? { override fun invoke(p1: Any?) = null }
