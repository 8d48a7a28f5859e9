package com.pritero.ircclient.ui.chats

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import android.content.Context
import com.pritero.ircclient.R
import com.pritero.ircclient.core.utils.Localizer
import com.pritero.ircclient.data.local.dao.TargetInfo
import com.pritero.ircclient.data.local.entities.SettingsEntity
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.shareIn

/**
 * The chats list: channels and privates apart, newest first. mode "favorites" keeps only favourites;
 * mode "recents" lists every target as a dated card (ChatsScreenItemsContent).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatsListScreen(viewModel: ChatsViewModel, mode: String, onOpen: (Long, String) -> Unit, onBack: () -> Unit) {
    val settings = viewModel.settingsState.collectAsState()
    val lang = settings.value.language
    val context = LocalContext.current
    val localizedContext = remember(lang) { Localizer.getLocalizedContext(context, lang) }
    val comparator = remember { ChatsScreenLastVisitedComparator() }
    val scope = rememberCoroutineScope()
    val targets = remember { viewModel.activeTargets.shareIn(scope, SharingStarted.Eagerly, 1) }
    val channels by remember { ChannelFilter(targets, viewModel) }.collectAsState(emptyList())
    val privates by remember { NonStatusFilter(targets, viewModel) }.collectAsState(emptyList())
    val shown: (List<TargetInfo>) -> List<TargetInfo> = { list -> list.filter { mode != "favorites" || it.isFavorite == true }.distinctBy(::key).sortedWith(comparator) }
    Scaffold(topBar = {
        TopAppBar(title = { Text(stringResource(R.string.nav_rooms)) }, navigationIcon = {
            IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
        })
    }) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            if (mode == "recents") {
                val all = (channels + privates).distinctBy(::key).sortedWith(comparator)
                items(all.size, ChatListItemKey({ key(it as TargetInfo) }, all), ChatListItemContentType(ChatListNoContentType, all)) { i ->
                    Box(Modifier.clickable { onOpen(all[i].serverId, all[i].target) }.testTag("chat_${all[i].target}")) {
                        ChatsScreenItemsContent(all, scope, viewModel, localizedContext, lang, { _, _ -> }, settings)(this@items, i)
                    }
                }
            } else {
                section(R.string.nav_rooms, shown(channels), viewModel, settings, localizedContext, lang, onOpen)
                section(R.string.nav_privates, shown(privates), viewModel, settings, localizedContext, lang, onOpen)
            }
            item(content = listSpacer)
        }
    }
}

private fun key(info: TargetInfo): Any = "${info.serverId}/${info.target}"

private fun LazyListScope.section(
    title: Int, list: List<TargetInfo>, viewModel: ChatsViewModel, settings: State<SettingsEntity?>,
    localizedContext: Context, lang: String, onOpen: (Long, String) -> Unit,
) {
    item { Text(stringResource(title), Modifier.padding(Dimens.padding), style = MaterialTheme.typography.titleSmall) }
    items(list.size, ChatListItemKey({ key(it as TargetInfo) }, list), ChatListItemContentType(ChatListNoContentType, list)) { i ->
        ChatRow(list[i], viewModel, settings, localizedContext, lang, onOpen)
    }
}

/** A chat row that a swipe towards the start offers to clear, after confirmation. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ChatRow(
    info: TargetInfo, viewModel: ChatsViewModel, settings: State<SettingsEntity?>,
    localizedContext: Context, lang: String, onOpen: (Long, String) -> Unit,
) {
    val showConfirm = remember { mutableStateOf(false) }
    val state = rememberSwipeToDismissBoxState(confirmValueChange = remember { DismissStateChange(showConfirm) })
    if (showConfirm.value) {
        AlertDialog(
            { showConfirm.value = false }, title = clearHistoryText, text = { Text(info.target) },
            confirmButton = { TextButton({ viewModel.clearMessages(info.target); showConfirm.value = false }, Modifier.testTag("clear_confirm"), content = deleteButtonLabel) },
            dismissButton = { TextButton({ showConfirm.value = false }, content = cancelButtonLabel) },
        )
    }
    SwipeToDismissBox(
        state, backgroundContent = { SwipeDeleteBackground(state, localizedContext, lang) },
        modifier = Modifier.testTag("chat_${info.target}"), enableDismissFromStartToEnd = false,
    ) {
        ChatRowContent(info, viewModel, onOpen, settings)
    }
}
