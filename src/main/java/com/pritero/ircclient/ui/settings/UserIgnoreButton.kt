package com.pritero.ircclient.ui.settings

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.ui.chats.ChatsViewModel

// Button that removes the user from the ignore or silence list.
internal class UserIgnoreButton(
  private val isIgnore: Boolean,
  private val viewModel: ChatsViewModel,
  private val user: UserEntity,
) : Function2<Composer, Int, Unit> {

  override fun invoke(`$composer`: Composer, `$changed`: Int) {
    sourceInformation(`$composer`, "C305@12649L337,305@12628L570:UserListsScreen.kt#3mvo9d")
    if (`$composer`.shouldExecute(`$changed` and 3 != 2, `$changed` and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(
          -998522073,
          `$changed`,
          -1,
          "com.pritero.ircclient.ui.settings.UserList.<anonymous>.<anonymous>.<anonymous>.<anonymous> (UserListsScreen.kt:305)",
        )
      }

      val viewModel = this.viewModel
      sourceInformationMarkerStart(
        `$composer`,
        -1802003432,
        "CC(remember):UserListsScreen.kt#9igjgp",
      )
      // changedInstance compares the view model by identity. changed compares isIgnore and user by
      // equality, so an equal but new user does not rebuild the handler.
      var invalid = false or
        `$composer`.changed(this.isIgnore) or
        `$composer`.changedInstance(viewModel) or
        `$composer`.changed(this.user)
      // Composer.Empty means nothing has been stored yet, which is the first composition at this
      // position.
      var remembered = `$composer`.rememberedValue()

      // Recreate the click handler only when one of its inputs changed.
      if (invalid || remembered == Composer.Empty) {
        remembered = UserIgnoreClick(this.isIgnore, viewModel, this.user)

        `$composer`.updateRememberedValue(remembered)
      }

      val onClick = remembered as Function0<Unit>
      sourceInformationMarkerEnd(`$composer`)
      // The icon content is a shared singleton lambda, so only onClick varies from row to row.
      IconButton(
        onClick = onClick,
        modifier = Modifier,
        enabled = true,
        colors = null,
        interactionSource = null,
        shape = null,
        content = `ComposableSingletons$UserListsScreenKt`.`lambda$591564997`,
        `$composer` = `$composer`,
        `$changed` = 1572864,
        `$default` = 62,
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // The remembered click handler and button are kept as they are when nothing changed.
      `$composer`.skipToGroupEnd()
    }
  }
}
