/*
 * Click handler that resets a user's status to NONE, calling the view model's ignore or silence
 * method according to the flag it was built with.
 */
package com.pritero.ircclient.ui.settings

import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.data.local.entities.UserStatus
import com.pritero.ircclient.ui.chats.ChatsViewModel

// Clears the user's ignore or silence status.
internal class UserIgnoreClick(
  private val isIgnore: Boolean,
  private val viewModel: ChatsViewModel,
  private val user: UserEntity,
) : Function0<Unit> {

  override fun invoke() {
    // A false flag means the entry belongs to the silence list.
    if (isIgnore) {
      viewModel.ignoreUser(user.serverId, user.nickname, UserStatus.NONE)
    } else {
      viewModel.silenceUser(user.serverId, user.nickname, UserStatus.NONE)
    }
  }
}
