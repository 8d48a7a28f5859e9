/*
 * Builds one lazy-list row for a user by reading the item at the index and picking its ignore or
 * silence status by the flag. The nickname, status label and remove button all receive that same
 * status and flag.
 */
package com.pritero.ircclient.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable

import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.ui.chats.ChatsViewModel

// Renders one row of the ignored or silenced user list.
class UserListItem(
  private val items: List<Any?>,
  private val isIgnore: Boolean,
  private val viewModel: ChatsViewModel,
) {

  @Composable
  operator fun invoke(itemScope: LazyItemScope, index: Int) {
    // Every item in the list must be a UserEntity, or this cast throws.
    val user = items[index] as UserEntity
    val status = if (this.isIgnore) user.ignoreStatus else user.silenceStatus
    ListItem(
      headlineContent = { UserNicknameText(user, status) },
      supportingContent = { UserStatusLabel(status) },
      leadingContent = UserListsScreenSingletons.blockIcon,
      trailingContent = { UserIgnoreButton(this.isIgnore, this.viewModel, user) },
    )
  }
}
