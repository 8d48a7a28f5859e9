/*
 * Wraps a view model and one gallery entry as a no-argument click handler that asks the view model
 * to install that entry.
 */
package com.pritero.ircclient.ui.settings

import com.pritero.ircclient.data.local.entities.AsciiArtEntity
import com.pritero.ircclient.ui.chats.ChatsViewModel

class InstallGalleryAsciiAction(
    private val viewModel: ChatsViewModel,
    private val item: AsciiArtEntity,
) : () -> Unit {

    override fun invoke() {
        viewModel.installGalleryAscii(item)
    }
}
