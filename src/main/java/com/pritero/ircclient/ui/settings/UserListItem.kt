package com.pritero.ircclient.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItemKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.ui.chats.ChatsViewModel

// Renders one row of the ignored or silenced user list.
class UserListItem(
  private val items: List<Any?>,
  private val isIgnore: Boolean,
  private val viewModel: ChatsViewModel,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

  override fun invoke(itemScope: LazyItemScope, index: Int, `$composer`: Composer, `$changed`: Int) {
    var `$dirty` = `$changed`
    sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
    // This records whether itemScope changed (4) or not (2) when the caller left it unknown.
    if (`$changed` and 6 == 0) {
      `$dirty` = `$dirty` or if (`$composer`.changed(itemScope)) 4 else 2
    }
    if (`$changed` and 48 == 0) {
      `$dirty` = `$dirty` or if (`$composer`.changed(index)) 32 else 16
    }
    // Bits 1-2 cover itemScope and bits 4-5 cover index. Masking with 147 and comparing to 146
    // skips the row only when both are unchanged and recomposition is not forced.
    if (`$composer`.shouldExecute(`$dirty` and 147 != 146, `$dirty` and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(
          802480018,
          `$dirty`,
          -1,
          "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
        )
      }

      // The cast fails unless every item is a UserEntity.
      val user = items[index] as UserEntity
      `$composer`.startReplaceGroup(-1652896897)
      sourceInformation(
        `$composer`,
        "CN(user)*291@11947L224,297@12209L269,304@12606L610,290@11903L1327:UserListsScreen.kt#3mvo9d",
      )
      // The same row serves both lists. isIgnore picks which status is shown and which status the
      // button clears, so the color, the label and the action stay consistent.
      val ignoreStatus = if (this.isIgnore) user.ignoreStatus else user.silenceStatus
      // The ListItem lambdas are remembered under fixed keys and rebuilt with the current user and
      // status on each pass. The trailing lambda is a shared singleton.
      ListItemKt.`ListItem-HXNGIdc`(
        rememberComposableLambda(
          -288210014,
          true,
          UserNicknameText(user, ignoreStatus),
          `$composer`,
          54,
        ) as Function2<Composer, Int, Unit>,
        null,
        null,
        rememberComposableLambda(
          1003589669,
          true,
          UserStatusLabel(ignoreStatus),
          `$composer`,
          54,
        ) as Function2<Composer, Int, Unit>,
        `ComposableSingletons$UserListsScreenKt`.`lambda$2533798`,
        rememberComposableLambda(
          -998522073,
          true,
          UserIgnoreButton(this.isIgnore, this.viewModel, user),
          `$composer`,
          54,
        ) as Function2<Composer, Int, Unit>,
        null,
        0.0f,
        0.0f,
        `$composer`,
        224262,
        454,
      )
      // This closes the replace group opened for this user row.
      `$composer`.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      `$composer`.skipToGroupEnd()
    }
  }
}
