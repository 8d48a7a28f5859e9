package com.pritero.ircclient.ui.settings

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.ui.chats.ChatsViewModel

// Button that removes the user from the ignore or silence list.
@Composable
internal fun UserIgnoreButton(
  isIgnore: Boolean,
  viewModel: ChatsViewModel,
  user: UserEntity,
) {
  // Recreate the click handler only when one of its inputs changed.
  val onClick = remember(isIgnore, viewModel, user) {
    UserIgnoreClick(isIgnore, viewModel, user)
  }
  // The icon content is a shared singleton lambda, so only onClick varies from row to row.
  IconButton(
    onClick = onClick,
    modifier = Modifier,
    enabled = true,
    interactionSource = null,
    content = UserListsScreenSingletons.userRemoveIcon,
  )
}
