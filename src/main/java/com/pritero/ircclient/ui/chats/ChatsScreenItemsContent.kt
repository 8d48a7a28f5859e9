/*
 * Draws one row of a lazy chat list for the item at the given index: a card with the target name
 * and a date built from its lastVisited time. The card sits inside a SwipeToDismissBox that only
 * reacts to an end-to-start swipe, and that swipe only raises a local flag that shows a
 * confirmation dialog. Confirming calls viewModel.clearMessages for the target. Every way out of
 * the dialog clears the flag and resets the swipe state on coroutineScope.
 */
package com.pritero.ircclient.ui.chats

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.State
import com.pritero.ircclient.R
import com.pritero.ircclient.data.local.dao.TargetInfo
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the list and the shared collaborators once; the caller runs invoke for each index from
 * inside a lazy list.
 */
class ChatsScreenItemsContent(
    private val items: List<TargetInfo>,
    private val coroutineScope: CoroutineScope,
    private val viewModel: ChatsViewModel,
    private val localizedContext: Context,
    private val lang: String,
    private val onTargetClick: (String, String) -> Unit,
    private val settings: State<com.pritero.ircclient.data.local.entities.SettingsEntity?>,
) {
    @androidx.compose.runtime.Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or the lookup throws IndexOutOfBoundsException.
        val info = items[i]
        // Kept with remember so the dialog flag lives with this row across recompositions.
        val showDeleteDialog = remember { mutableStateOf(false) }
        val dismissState = androidx.compose.material3.rememberSwipeToDismissBoxState(
            // A swipe towards the start only opens the confirmation dialog; the row itself is never dismissed.
            confirmValueChange = remember {
                { value ->
                    if (value == androidx.compose.material3.SwipeToDismissBoxValue.EndToStart) {
                        showDeleteDialog.value = true
                        false
                    } else false
                }
            }
        )
        if (showDeleteDialog.value) {
            androidx.compose.material3.AlertDialog(
                onDismissRequest = remember(coroutineScope, dismissState) {
                    {
                        showDeleteDialog.value = false
                        // reset is a suspend function, so it runs in coroutineScope and moves the
                        // swipe back to Settled for the next gesture.
                        coroutineScope.launch { dismissState.reset() }
                    }
                },
                confirmButton = { androidx.compose.material3.TextButton(onClick = remember(viewModel, info, coroutineScope, showDeleteDialog, dismissState) {
                    {
                        // The remember keys include info, so a rebuilt row with a new target gets
                        // a new lambda and does not clear an old target.
                        viewModel.clearMessages(info.target)
                        showDeleteDialog.value = false
                        coroutineScope.launch { dismissState.reset() }
                    }
                }) { androidx.compose.material3.Text("Delete") } },
                dismissButton = { androidx.compose.material3.TextButton(onClick = remember(coroutineScope, dismissState) {
                    {
                        showDeleteDialog.value = false
                        coroutineScope.launch { dismissState.reset() }
                    }
                }) { androidx.compose.material3.Text("Cancel") } },
                title = { androidx.compose.material3.Text("Clear message history") },
                text = { androidx.compose.material3.Text("Remove message history for ${info.target}?") },
            )
        }
        // Because enableDismissFromStartToEnd is false, only the end-to-start swipe that
        // confirmValueChange watches is possible.
        androidx.compose.material3.SwipeToDismissBox(
            state = dismissState,
            backgroundContent = {
                val color by androidx.compose.animation.animateColorAsState(
                    targetValue = if (dismissState.targetValue == androidx.compose.material3.SwipeToDismissBoxValue.Settled)
                        androidx.compose.ui.graphics.Color.Transparent
                    else androidx.compose.material3.MaterialTheme.colorScheme.errorContainer,
                    label = "",
                )
                androidx.compose.foundation.layout.Box(
                    modifier = androidx.compose.ui.Modifier
                        .fillMaxSize()
                        .padding(horizontal = Dimens.padding),
                    contentAlignment = androidx.compose.ui.Alignment.CenterEnd,
                ) { androidx.compose.material3.Text(text = localizedContext.getString(R.string.settings_clear_message_history), color = color) }
            },
            enableDismissFromStartToEnd = false,
        ) {
            androidx.compose.material3.Card(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth().padding(vertical = Dimens.paddingSmall),
                colors = androidx.compose.material3.CardDefaults.cardColors(
                    containerColor = androidx.compose.material3.MaterialTheme.colorScheme.surface,
                ),
            ) {
                androidx.compose.foundation.layout.Column(
                    modifier = androidx.compose.ui.Modifier.fillMaxWidth().padding(Dimens.padding),
                ) {
                    Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                        androidx.compose.material3.Text(info.target, style = androidx.compose.material3.MaterialTheme.typography.titleMedium)
                    }
                    // Takes the first locale of the current configuration as the formatting
                    // locale.
                    val locale = androidx.compose.ui.platform.LocalConfiguration.current.locales.get(0)
                    // A null lastVisited becomes 0L, which is the epoch day 1970-01-01 in UTC and
                    // may be the previous day in zones behind UTC. The text is only recomputed
                    // when lastVisited or lang changes.
                    androidx.compose.material3.Text(remember(info.lastVisited, lang) { untilToday(Instant.ofEpochMilli(info.lastVisited ?: 0L).atZone(ZoneId.systemDefault()).toLocalDate(), locale) }, style = androidx.compose.material3.MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}
