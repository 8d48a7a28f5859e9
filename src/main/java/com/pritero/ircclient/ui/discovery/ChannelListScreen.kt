/*
 * Shows the channels that LIST found on one server and lets the user narrow, order and pick them
 * for joining. The discovered list is a view-model flow collected per serverId, while the search
 * text, minimum users, sort order, filter visibility and selection are local remembered state.
 * Each recomposition filters and sorts the whole list again into channels, which the LazyColumn
 * draws. The refresh button asks for a new LIST, and the floating button joins every selected
 * channel in one call.
 */
package com.pritero.ircclient.ui.discovery

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pritero.ircclient.R
import com.pritero.ircclient.data.local.entities.ChannelDiscoveryEntity
import com.pritero.ircclient.ui.chats.ChatsViewModel

private typealias Slot = @Composable () -> Unit

/** Channels found by LIST on one server: refresh, search, filter by users, sort, select several and join them. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChannelListScreen(viewModel: ChatsViewModel, serverId: Long, onBack: () -> Unit) {
    val settingsState = viewModel.settingsState.collectAsState()
    // remember keyed by serverId fetches a new flow only when the server changes; until the flow
    // first emits, the list is empty.
    val all by remember(serverId) { viewModel.getDiscoveredChannels(serverId) }.collectAsState(emptyList())
    // Kept as a State object rather than a delegated var so it can be handed to the row content,
    // which reads and changes the same selection.
    val selected = remember { mutableStateOf(setOf<String>()) }
    var query by remember { mutableStateOf("") }
    var minUsers by remember { mutableStateOf("") }
    var showFilter by remember { mutableStateOf(false) }
    var byName by remember { mutableStateOf(false) }
    val s = ComposableSingletonsChannelListScreen
    // A channel passes when the query is blank or occurs, ignoring case, in its name or topic, and
    // its user count reaches the minimum; e.g. query "lin" keeps "#Linux" and any channel whose
    // topic mentions "linux". An empty minimum gives null and so 0, letting every count through.
    // The default order is by descending user count, and the sort button switches to lowercase
    // name order.
    val channels = all
        .filter { (query.isBlank() || it.channelName.contains(query, true) || it.topic.contains(query, true)) && it.userCount >= (minUsers.toIntOrNull() ?: 0) }
        .let { list -> if (byName) list.sortedBy { it.channelName.lowercase() } else list.sortedByDescending { it.userCount } }
    Scaffold(
        topBar = {
            TopAppBar(title = s.titleText as Slot, navigationIcon = { IconButton(onBack, Modifier.semantics { contentDescription = "Back" }, content = s.backIcon as Slot) }, actions = {
                IconButton({ viewModel.requestChannelList(serverId) }, Modifier.testTag("channels_refresh"), content = s.refreshIcon as Slot)
                IconButton({ byName = !byName }, Modifier.testTag("channels_sort"), content = s.sortIcon as Slot)
                IconButton({ showFilter = !showFilter }, Modifier.testTag("channels_filter"), content = s.filterIcon as Slot)
            })
        },
        floatingActionButton = {
            if (selected.value.isNotEmpty()) {
                // Joins all selected channels at once, then empties the selection, which also
                // removes this button because it shows only while the set is non-empty.
                Button({
                    viewModel.joinChannels(serverId, selected.value)
                    selected.value = emptySet()
                }, Modifier.testTag("channels_apply")) {
                    (s.doneIcon as Slot)()
                    s.applyLabel(this)
                }
            }
        },
    ) { padding ->
        Column(Modifier.padding(padding)) {
            OutlinedTextField(
                query, { query = it }, Modifier.fillMaxWidth().padding(8.dp).testTag("channels_search"), singleLine = true,
                label = s.searchLabel as Slot, leadingIcon = s.searchIcon as Slot,
                trailingIcon = { if (query.isNotEmpty()) IconButton({ query = "" }, content = s.clearIcon as Slot) },
            )
            // The field drops non-digits, so toIntOrNull fails only on an empty field or a number
            // beyond Int range, e.g. "99999999999"; both count as no minimum.
            if (showFilter) {
                OutlinedTextField(
                    minUsers, { minUsers = it.filter(Char::isDigit) }, Modifier.fillMaxWidth().padding(8.dp).testTag("channels_min_users"),
                    singleLine = true, label = { Text(stringResource(R.string.min_users)) },
                )
            }
            LazyColumn {
                // Keys come from each entity's id and must be unique within the LazyColumn; the !!
                // throws if a key comes back null.
                items(
                    channels.size,
                    key = { ChannelListItemKey({ (it as ChannelDiscoveryEntity).id }, channels)(it)!! },
                    contentType = ChannelListItemContentType(ChannelListNoContentType, channels),
                ) { ChannelListItemContent(channels, selected, settingsState)(this, it) }
            }
        }
    }
}
