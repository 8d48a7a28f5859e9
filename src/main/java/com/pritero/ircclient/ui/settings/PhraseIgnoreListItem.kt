package com.pritero.ircclient.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItemKt
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import com.pritero.ircclient.R
import com.pritero.ircclient.data.local.entities.IgnoredPhraseEntity
import com.pritero.ircclient.ui.chats.ChatsViewModel

// Renders one row of the ignored phrase list.
class PhraseIgnoreListItem(private val items: List<Any?>, private val viewModel: ChatsViewModel) :
  Function4<LazyItemScope, Int, Composer, Int, Unit> {

  override fun invoke(itemScope: LazyItemScope, index: Int, `$composer`: Composer, `$changed`: Int) {
    var `$dirty` = `$changed`
    sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
    // When the caller has not already settled whether itemScope changed (bits 1-2 clear), ask the
    // composer and record 4 for changed or 2 for unchanged.
    if (`$changed` and 6 == 0) {
      `$dirty` = `$dirty` or if (`$composer`.changed(itemScope)) 4 else 2
    }
    // Same for index in bits 4-5: 32 means changed and 16 means unchanged.
    if (`$changed` and 48 == 0) {
      `$dirty` = `$dirty` or if (`$composer`.changed(index)) 32 else 16
    }
    // Masking with 147 keeps the two parameter bit pairs and bit 0. The value 146 (128+16+2) means
    // both are unchanged, so the row can be skipped unless recomposition is forced.
    if (`$composer`.shouldExecute(`$dirty` and 147 != 146, `$dirty` and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(
          802480018,
          `$dirty`,
          -1,
          "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
        )
      }

      // The cast fails if the list holds anything other than IgnoredPhraseEntity, so this row only
      // works for the phrase list.
      val item = items[index] as IgnoredPhraseEntity
      // A replace group with a fixed key keeps this row's slot table layout stable across
      // recompositions.
      `$composer`.startReplaceGroup(-802399558)
      sourceInformation(
        `$composer`,
        "CN(item)*229@9768L21,230@9827L58,231@9921L182,228@9724L393:UserListsScreen.kt#3mvo9d",
      )
      ListItemKt.`ListItem-HXNGIdc`(
        rememberComposableLambda(
          -1213163006,
          true, { `$composer`: Composer, `$changed`: Int ->
            sourceInformation(`$composer`, "C233@9785L10,232@9746L236")
            if (`$changed` and 3 != 2 || !`$composer`.skipping) {
              if (isTraceInProgress()) {
                traceEventStart(
                  -1213163006,
                  `$changed`,
                  -1,
                  "com.pritero.ircclient.ui.settings.PhraseIgnoreList.<anonymous>.<anonymous>.<anonymous> (UserListsScreen.kt:232)",
                )
              }

              // The phrase is kept to one line and ellipsized so that long phrases do not grow the
              // row.
              Text(
                text = item.phrase,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                `$composer` = `$composer`,
                `$changed` = 24576,
                `$default` = 10,
              )
              if (isTraceInProgress()) {
                traceEventEnd()
              }
            } else {
              `$composer`.skipToGroupEnd()
            }
          },
          `$composer`,
          54,
        ) as Function2<Composer, Int, Unit>,
        null,
        null,
        rememberComposableLambda(
          1757130975,
          true, { `$composer`: Composer, `$changed`: Int ->
            sourceInformation(`$composer`, "C242@10150L11,241@10105L242")
            if (`$changed` and 3 == 2) {
              if (`$composer`.skipping) {
                `$composer`.skipToGroupEnd()
                return@rememberComposableLambda
              }
            }

            if (isTraceInProgress()) {
              traceEventStart(
                1757130975,
                `$changed`,
                -1,
                "com.pritero.ircclient.ui.settings.PhraseIgnoreList.<anonymous>.<anonymous>.<anonymous> (UserListsScreen.kt:241)",
              )
            }

            // The supporting line formats the server id into the R.string.server template.
            Text(
              text = stringResource(
                R.string.server,
                item.serverId,
                `$composer` = `$composer`,
                `$changed` = 0,
              ),
              overflow = TextOverflow.Ellipsis,
              maxLines = 1,
              `$composer` = `$composer`,
              `$changed` = 24576,
              `$default` = 10,
            )
            if (isTraceInProgress()) {
              traceEventEnd()
            }
          },
          `$composer`,
          54,
        ) as Function2<Composer, Int, Unit>,
        null,
        rememberComposableLambda(
          -1989296099,
          true, { `$composer`: Composer, `$changed`: Int ->
            sourceInformation(`$composer`, "C248@10356L10,249@10409L44,247@10313L256")
            if (`$changed` and 3 == 2) {
              if (`$composer`.skipping) {
                `$composer`.skipToGroupEnd()
                return@rememberComposableLambda
              }
            }

            if (isTraceInProgress()) {
              traceEventStart(
                -1989296099,
                `$changed`,
                -1,
                "com.pritero.ircclient.ui.settings.PhraseIgnoreList.<anonymous>.<anonymous>.<anonymous> (UserListsScreen.kt:247)",
              )
            }

            val icon = Icons.Filled.Delete

            // The delete icon is tinted red to mark a destructive action.
            val tint = Color.Red
            // A tap removes exactly this entity through the view model. The row disappears once
            // the list it came from is updated.
            IconButton(
              onClick = { viewModel.removeIgnoredPhrase(item) },
              modifier = Modifier,
              enabled = true,
              colors = null,
              interactionSource = null,
              content = rememberComposableLambda(
                1129396607,
                true, { `$composer`: Composer, `$changed`: Int ->
                  sourceInformation(`$composer`, "C249@10419L23")
                  if (`$changed` and 3 == 2) {
                    if (`$composer`.skipping) {
                      `$composer`.skipToGroupEnd()
                      return@rememberComposableLambda
                    }
                  }

                  if (isTraceInProgress()) {
                    traceEventStart(
                      1129396607,
                      `$changed`,
                      -1,
                      "com.pritero.ircclient.ui.settings.PhraseIgnoreList.<anonymous>.<anonymous>.<anonymous>.<anonymous> (UserListsScreen.kt:249)",
                    )
                  }

                  Icon(
                    imageVector = icon,
                    contentDescription = stringResource(
                      R.string.delete,
                      `$composer`,
                      0,
                    ),
                    modifier = Modifier,
                    tint = tint,
                    `$composer` = `$composer`,
                    `$changed` = 3072,
                    `$default` = 0,
                  )
                  if (isTraceInProgress()) {
                    traceEventEnd()
                  }
                },
                `$composer`,
                54,
              ),
              `$composer` = `$composer`,
              `$changed` = 805306416,
              `$default` = 110,
            )
            if (isTraceInProgress()) {
              traceEventEnd()
            }
          },
          `$composer`,
          54,
        ) as Function2<Composer, Int, Unit>,
        null,
        0.0f,
        0.0f,
        `$composer`,
        199686,
        470,
      )
      // This must pair with startReplaceGroup above, otherwise the composer's group stack is
      // unbalanced.
      `$composer`.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // Nothing changed and recomposition was not forced, so the previously emitted content is
      // reused.
      `$composer`.skipToGroupEnd()
    }
  }
}
