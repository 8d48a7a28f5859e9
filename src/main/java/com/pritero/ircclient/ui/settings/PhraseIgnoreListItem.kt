package com.pritero.ircclient.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import com.pritero.ircclient.R
import com.pritero.ircclient.data.local.entities.IgnoredPhraseEntity
import com.pritero.ircclient.ui.chats.ChatsViewModel

// Renders one row of the ignored phrase list.
class PhraseIgnoreListItem(private val items: List<Any?>, private val viewModel: ChatsViewModel) {

  @Composable
  operator fun invoke(itemScope: LazyItemScope, index: Int) {
    // The cast fails if the list holds anything other than IgnoredPhraseEntity, so this row only
    // works for the phrase list.
    val item = items[index] as IgnoredPhraseEntity
    ListItem(
      headlineContent = {
        // The phrase is kept to one line and ellipsized so that long phrases do not grow the
        // row.
        Text(
          text = item.phrase,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
        )
      },
      supportingContent = {
        // The supporting line formats the server id into the R.string.server template.
        Text(
          text = stringResource(
            R.string.server,
            item.serverId ?: "",
          ),
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
        )
      },
      trailingContent = {
        // The delete icon is tinted red to mark a destructive action.
        // A tap removes exactly this entity through the view model. The row disappears once
        // the list it came from is updated.
        IconButton(
          onClick = { viewModel.removeIgnoredPhrase(item) },
          modifier = Modifier,
          enabled = true,
          interactionSource = null,
        ) {
          Icon(
            imageVector = Icons.Filled.Delete,
            contentDescription = stringResource(
              R.string.delete,
            ),
            modifier = Modifier,
            tint = Color.Red,
          )
        }
      },
    )
  }
}
