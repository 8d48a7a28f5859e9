/*
 * Shows a nickname colored by status: red for DEFINITIVE and the theme's primary color otherwise.
 */
package com.pritero.ircclient.ui.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.data.local.entities.UserStatus

// Shows the user's nickname, in red when the status is definitive.
@Composable
internal fun UserNicknameText(user: UserEntity, status: UserStatus) {
  // Any status other than DEFINITIVE, NONE included, gets the primary color.
  val color = if (status == UserStatus.DEFINITIVE) {
    Color.Red
  } else {
    MaterialTheme.colorScheme.primary
  }
  Text(
    text = user.nickname,
    color = color,
  )
}
