package com.pritero.ircclient.ui.chats

import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.runtime.MutableState

// Swiping end-to-start asks for confirmation instead of dismissing the row.
internal class DismissStateChange(
	private val showConfirmClose: MutableState<Boolean>
) : (SwipeToDismissBoxValue) -> Boolean {
	/**
	 * Returning false always rejects the state change, so the row snaps back and is only removed
	 * after the user confirms.
	 */
	override fun invoke(value: SwipeToDismissBoxValue): Boolean {
		if (value == SwipeToDismissBoxValue.EndToStart) {
			showConfirmClose.value = true
		}
		return false
	}
}
