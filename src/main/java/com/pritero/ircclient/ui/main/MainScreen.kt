/*
 * Hosts the app's whole UI. MainScreen keeps a stack of Nav destinations, shows only the top one,
 * pushes on navigation and pops on back. HomeScreen lists the configured servers with their live
 * connection state and per-server actions, and it opens small dialogs chosen by a string state.
 * Those dialogs pass their results to ChatsViewModel and then often move on through openChat.
 * MainDialogs is composed above the current destination, so notices, finished transfers and FSR
 * offers show on every screen.
 */
package com.pritero.ircclient.ui.main

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pritero.ircclient.R
import com.pritero.ircclient.data.local.entities.ServerEntity
import com.pritero.ircclient.ui.chats.ChatsListScreen
import com.pritero.ircclient.ui.chats.ChatsViewModel
import com.pritero.ircclient.ui.chats.ConversationScreen
import com.pritero.ircclient.ui.discovery.ChannelListScreen
import com.pritero.ircclient.ui.settings.LogsViewerScreen
import com.pritero.ircclient.ui.settings.SettingsScreen
import com.pritero.ircclient.ui.settings.SettingsSectionScreen
import com.pritero.ircclient.ui.settings.UserListsScreen

/** Destinations of the plain state-based navigation; the last entry of the stack is shown. */
sealed class Nav {
    /**
     * Data objects and data classes compare by value, which lets a destination serve directly as
     * the composition key in MainScreen.
     */
    data object Home : Nav()
    /** mode: "" = channels and privates, "favorites" = only favourites, "recents" = every target by last visit */
    data class Chats(val mode: String = "") : Nav()
    /**
     * target is a channel, a nick or the "Status" pseudo-target opened from the home card.
     */
    data class Chat(val serverId: Long, val target: String) : Nav()
    data class Channels(val serverId: Long) : Nav()
    data object Settings : Nav()
    /** "ascii", "bots", "scripts", "radio", "logs", "users", "general" */
    data class Section(val name: String) : Nav()
}

/**
 * Keeps the navigation stack, runs the global dialogs and draws the screen for the top entry.
 */
@Composable
fun MainScreen(viewModel: ChatsViewModel) {
    // A snapshot list, so each push or pop recomposes; Home is always at the bottom because back
    // never removes the last entry.
    val stack = remember { mutableStateListOf<Nav>(Nav.Home) }
    // Pushes unconditionally, so opening the same destination twice leaves two equal entries that
    // need two backs.
    val go: (Nav) -> Unit = { stack.add(it) }
    val back: () -> Unit = { if (stack.size > 1) stack.removeAt(stack.lastIndex) }
    // Enabled only above the root, so at Home the system back is not intercepted and keeps its
    // default behaviour.
    BackHandler(stack.size > 1, back)
    val settings by viewModel.settingsState.collectAsState()
    val openChat: (Long, String) -> Unit = { id, target -> go(Nav.Chat(id, target)) }
    MainDialogs(viewModel, openChat) { go(Nav.Chats()) }
    // keyed by destination, so a screen's own state starts fresh for another chat or section
    val nav = stack.last()
    // Two chats differ by serverId or target, e.g. Chat(1, "#a") and Chat(1, "#b"), so switching
    // between them discards the first screen's remembered state.
    key(nav) {
        when (nav) {
            Nav.Home -> HomeScreen(viewModel, go, openChat)
            is Nav.Chats -> ChatsListScreen(viewModel, nav.mode, openChat, back)
            is Nav.Chat -> ConversationScreen(viewModel, nav.serverId, nav.target, openChat, back)
            is Nav.Channels -> ChannelListScreen(viewModel, nav.serverId, back)
            // The settings screen navigates by section name; "logs" and "users" get their own
            // screens and every other name goes to SettingsSectionScreen.
            Nav.Settings -> SettingsScreen(viewModel, { go(Nav.Section(it)) }, back)
            is Nav.Section -> when (nav.name) {
                "logs" -> LogsViewerScreen(settings, back)
                "users" -> UserListsScreen(viewModel, back)
                else -> SettingsSectionScreen(viewModel, nav.name, back)
            }
        }
    }
}

/**
 * Home destination: one card per server with connect, join, private, discovery and status actions,
 * plus menus for bulk connection and lists.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun HomeScreen(viewModel: ChatsViewModel, go: (Nav) -> Unit, openChat: (Long, String) -> Unit) {
    val servers by viewModel.allServers.collectAsState(emptyList())
    // Engines are looked up by server id; a missing entry is what marks a server as not connected
    // on its card.
    val engines by viewModel.engines.collectAsState()
    // Names the open dialog ("add", "join", "private", "search", "friends"); the empty string
    // means none is shown.
    var dialog by remember { mutableStateOf("") }
    // Records which server's card opened the join or private dialog, since the dialogs are drawn
    // outside the card list.
    var dialogServer by remember { mutableStateOf(0L) }
    var mainMenu by remember { mutableStateOf(false) }
    var chatsMenu by remember { mutableStateOf(false) }
    // Null when the context is not an Activity; exit then only disconnects.
    val activity = LocalContext.current as? Activity
    val connectRecents = { viewModel.connectRecents() }
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(stringResource(R.string.app_name)) }, actions = {
                IconButton({ chatsMenu = true }, Modifier.testTag("menu_chats"), content = moreVertMenuIcon)
                DropdownMenu(chatsMenu, { chatsMenu = false }) {
                    DropdownMenuItem(connectRecentsLabel, { chatsMenu = false; connectRecents() }, leadingIcon = historyIcon)
                    // Favourites here are the servers marked isAutoConnect, each connected in
                    // turn.
                    DropdownMenuItem(connectFavoritesLabel, { chatsMenu = false; servers.filter { it.isAutoConnect }.forEach { viewModel.connectServer(it) } }, leadingIcon = starIcon)
                    DropdownMenuItem(openRecentsLabel, { chatsMenu = false; go(Nav.Chats("recents")) }, leadingIcon = historySectionIcon)
                    DropdownMenuItem(openFavoritesLabel, { chatsMenu = false; go(Nav.Chats("favorites")) }, leadingIcon = starSectionIcon)
                    DropdownMenuItem(searchUserTextSection, { chatsMenu = false; dialog = "search" }, leadingIcon = searchSectionIcon)
                    DropdownMenuItem(friendListText, { chatsMenu = false; dialog = "friends" }, leadingIcon = personAddIcon)
                }
                IconButton({ mainMenu = true }, Modifier.testTag("menu_main"), content = moreVertIcon)
                DropdownMenu(mainMenu, { mainMenu = false }) {
                    DropdownMenuItem(addNewText, { mainMenu = false; dialog = "add" }, leadingIcon = addIcon)
                    DropdownMenuItem(connectRecentsText, { mainMenu = false; connectRecents() }, leadingIcon = cloudDoneIcon)
                    DropdownMenuItem(disconnectAllText, { mainMenu = false; viewModel.disconnectAll() }, leadingIcon = cloudOffIcon)
                    // Disconnects before finishing so that no server stays connected after the
                    // activity closes.
                    DropdownMenuItem(exitAppText, { mainMenu = false; viewModel.disconnectAll(); activity?.finish() }, leadingIcon = exitToAppIcon)
                }
            })
        },
        bottomBar = {
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
                TextButton({ go(Nav.Chats()) }) { navRoomsText() }
                TextButton({ go(Nav.Settings) }) { languageIcon(); Text(stringResource(R.string.nav_settings)) }
                TextButton({ go(Nav.Section("users")) }) { Text(stringResource(R.string.user_management)) }
            }
        },
    ) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            // Keyed by server id so a card keeps its scroll state when servers are added or
            // removed.
            items(servers, key = { it.id }) { server ->
                val engine = engines[server.id]
                // Status is collected only while an engine exists; with none it stays null and the
                // card shows the disconnected text.
                val status = engine?.status?.collectAsState()?.value
                Card(Modifier.fillMaxWidth().padding(8.dp)) {
                    Column(Modifier.padding(8.dp)) {
                        Text(server.name, style = MaterialTheme.typography.titleMedium)
                        // Reads as "nick @ host:port - status", the last part being the status
                        // name or the disconnected string.
                        Text("${server.nickname} @ ${server.host}:${server.port} - ${status?.name ?: stringResource(R.string.disconnected)}")
                        Row(Modifier.horizontalScroll(rememberScrollState())) {
                            // The button tracks engine presence, not status, so a server whose
                            // engine exists shows Disconnect even before it has connected.
                            if (engine == null) {
                                TextButton({ viewModel.connectServer(server) }, Modifier.testTag("connect_${server.name}")) { Text(stringResource(R.string.connect)) }
                            } else {
                                TextButton({ viewModel.disconnectServer(server.id) }, Modifier.testTag("disconnect_${server.name}")) { Text(stringResource(R.string.disconnect)) }
                            }
                            TextButton({ dialogServer = server.id; dialog = "join" }, Modifier.testTag("join_${server.name}")) { Text(stringResource(R.string.join_room)) }
                            TextButton({ dialogServer = server.id; dialog = "private" }, Modifier.testTag("private_${server.name}")) { Text(stringResource(R.string.new_private)) }
                            TextButton({ go(Nav.Channels(server.id)) }, Modifier.testTag("discover_${server.name}")) { Text(stringResource(R.string.discover)) }
                            // Opens the server's "Status" target like any other chat.
                            TextButton({ openChat(server.id, "Status") }, Modifier.testTag("status_${server.name}")) { Text(stringResource(R.string.status)) }
                        }
                    }
                }
            }
        }
    }
    // Every dialog closes by resetting the selector; each branch below calls it before or after
    // its own action.
    val close = { dialog = "" }
    when (dialog) {
        "add" -> AddServerDialog({ viewModel.addServer(it); close() }, close)
        "join" -> TextInputDialog(joinRoomText, navRoomsText, "join_name", saveButtonLabel, cancelButtonLabel, close) { name ->
            val channel = if (viewModel.isChannel(name)) name else "#$name"
            // Joins first, then closes the dialog and opens the chat, so the conversation screen
            // is pushed while the join is under way.
            viewModel.joinChannel(dialogServer, channel)
            close()
            openChat(dialogServer, channel)
        }
        "private" -> TextInputDialog(newPrivateText, nicknameText, "private_nick", saveDialogButtonLabel, cancelDialogButtonLabel, close) { nick ->
            close()
            // Sends nothing; it only opens a conversation with that nick.
            openChat(dialogServer, nick)
        }
        "search" -> SearchUserDialog(viewModel, openChat, close)
        "friends" -> {
            // Collected only while this dialog is shown, since the branch leaves composition on
            // close.
            val friends by viewModel.allFriends.collectAsState(emptyList())
            AlertDialog(close, title = friendListText, text = {
                LazyColumn(Modifier.heightIn(max = 400.dp)) {
                    items(friends) { user ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(user.nickname, Modifier.weight(1f))
                            // Closes the list before navigating, so the dialog is not left open
                            // over the private chat.
                            TextButton({ close(); openChat(user.serverId, user.nickname) }, content = privateChatButtonLabel)
                        }
                    }
                }
            }, confirmButton = { TextButton(close, content = closeTextButtonNickLabel) })
        }
    }
}

/**
 * Single-field dialog; confirm passes the trimmed text and ignores blank input, leaving the dialog
 * open, e.g. "  foo " yields "foo" and "   " does nothing.
 */
@Composable
private fun TextInputDialog(
    title: @Composable () -> Unit,
    label: @Composable () -> Unit,
    tag: String,
    confirmLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
    cancelLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    var value by remember { mutableStateOf("") }
    AlertDialog(
        onDismiss, title = title,
        text = { OutlinedTextField(value, { value = it }, label = label, singleLine = true, modifier = Modifier.testTag(tag)) },
        confirmButton = { TextButton({ if (value.isNotBlank()) onConfirm(value.trim()) }, Modifier.testTag("dialog_confirm"), content = confirmLabel) },
        dismissButton = { TextButton(onDismiss, content = cancelLabel) },
    )
}

/**
 * Six-field server form whose order must match labels and tags; the port field starts at "6667".
 */
@Composable
private fun AddServerDialog(onSave: (ServerEntity) -> Unit, onDismiss: () -> Unit) {
    val fields = remember { mutableStateListOf("", "", "6667", "", "", "") }
    val labels = listOf(R.string.name, R.string.server_host, R.string.port, R.string.nickname, R.string.sasl_username, R.string.sasl_password)
    val tags = listOf("server_name", "server_host", "server_port", "server_nick", "sasl_user", "sasl_password")
    AlertDialog(
        onDismiss, title = { Text(stringResource(R.string.add_server)) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                labels.forEachIndexed { i, label ->
                    OutlinedTextField(fields[i], { fields[i] = it }, label = { Text(stringResource(label)) }, singleLine = true, modifier = Modifier.testTag(tags[i]))
                }
            }
        },
        confirmButton = {
            TextButton({
                // Destructuring six values needs component6, declared below, because the Kotlin
                // standard library gives List only component1 to component5.
                val (name, host, port, nick, saslUser, saslPass) = fields.map { it.trim() }
                // Saves only with a host and a nick. An empty name takes the host, and a port that
                // does not parse, e.g. "abc", becomes 6667. SASL is switched on by a non-empty
                // username, and empty SASL fields are stored as null.
                if (host.isNotEmpty() && nick.isNotEmpty()) onSave(
                    ServerEntity(
                        name = name.ifEmpty { host }, host = host, port = port.toIntOrNull() ?: 6667, nickname = nick,
                        useSasl = saslUser.isNotEmpty(), saslUsername = saslUser.ifEmpty { null }, saslPassword = saslPass.ifEmpty { null },
                    )
                )
            }, Modifier.testTag("server_save"), content = saveButtonLabel)
        },
        dismissButton = { TextButton(onDismiss, content = cancelButtonLabel) },
    )
}

/**
 * Throws IndexOutOfBoundsException on a list shorter than six; fields always holds six entries.
 */
private operator fun <T> List<T>.component6(): T = this[5]

/**
 * Searches only when the icon is pressed; results come from the view model's shared state, not
 * from this dialog.
 */
@Composable
private fun SearchUserDialog(viewModel: ChatsViewModel, openChat: (Long, String) -> Unit, onDismiss: () -> Unit) {
    var query by remember { mutableStateOf("") }
    val results by viewModel.userSearchResults.collectAsState()
    AlertDialog(onDismiss, title = searchUserText, text = {
        Column {
            OutlinedTextField(
                query, { query = it }, label = nicknameLettersText, singleLine = true, modifier = Modifier.testTag("search_query"),
                trailingIcon = { IconButton({ viewModel.searchUser(query) }, Modifier.testTag("search_go"), content = searchIcon) },
            )
            LazyColumn(Modifier.heightIn(max = 300.dp)) {
                items(results) { r ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("${r.nickname} (${r.username}@${r.host})", Modifier.weight(1f))
                        // Asks for WHOIS on the result's own server, since results can come from
                        // different servers.
                        IconButton({ viewModel.whoisUser(r.serverId, r.nickname) }, content = whoisInfoIcon)
                        // Closes the search before opening the private chat, so the dialog does
                        // not stay over it.
                        IconButton({ onDismiss(); openChat(r.serverId, r.nickname) }, content = messageIcon)
                    }
                }
            }
        }
    }, confirmButton = { TextButton(onDismiss, content = closeTextButtonSearchLabel) })
}

/** Dialogs shown over every screen: important notice, finished transfer, incoming FSR offer. */
@Composable
private fun MainDialogs(viewModel: ChatsViewModel, openChat: (Long, String) -> Unit, openChats: () -> Unit) {
    // Servers are needed to find the stored credentials for an identify request.
    val servers by viewModel.allServers.collectAsState(emptyList())
    val notice by viewModel.importantNotice.collectAsState()
    notice?.let { n ->
        val close = { viewModel.dismissImportantNotice() }
        AlertDialog(
            close, icon = priorityHighErrorIcon, title = { Text(n.sender) }, text = { Text(n.text) },
            confirmButton = {
                TextButton({
                    close()
                    val server = servers.find { it.id == n.serverId }
                    // The SASL password is tried before the server password; with neither,
                    // identifying falls back to opening a chat with NickServ.
                    val password = server?.saslPassword ?: server?.password
                    if (password != null) viewModel.identifyNick(n.serverId, password) else openChat(n.serverId, "NickServ")
                }, Modifier.testTag("notice_identify"), content = identifyTextButtonLabel)
            },
            dismissButton = {
                Row {
                    // Closes the notice and opens the chats list, where private conversations are
                    // found.
                    TextButton({ close(); openChats() }, content = viewPrivatesButtonLabel)
                    TextButton(close, content = closeButtonLabel)
                }
            },
        )
    }
    val transfer by viewModel.completedTransfer.collectAsState()
    // Both dismissing and the button clear the view model's value, which removes the dialog.
    transfer?.let { path ->
        AlertDialog(
            { viewModel.dismissCompletedTransfer() }, icon = downloadDoneIcon, title = transferCompleteText, text = { Text(path) },
            confirmButton = { TextButton({ viewModel.dismissCompletedTransfer() }, content = closeDialogButtonLabel) },
        )
    }
    val offers by viewModel.fsrOffers.collectAsState()
    // Session ids of offers already answered or dismissed; this is plain remembered state, not
    // saved state.
    val answered = remember { mutableStateListOf<String>() }
    // Shows only the first unanswered offer, so several offers come one after another. Dismissing
    // marks an offer answered without declining it.
    offers.firstOrNull { it.sessionId !in answered }?.let { offer ->
        AlertDialog(
            { answered.add(offer.sessionId) }, title = { Text("FSR: ${offer.fileName}") }, text = { Text("${offer.sender} (${offer.size} bytes)") },
            confirmButton = {
                TextButton({ answered.add(offer.sessionId); viewModel.acceptFsrOffer(offer) }, Modifier.testTag("fsr_accept")) { Text(stringResource(R.string.confirm)) }
            },
            dismissButton = { TextButton({ answered.add(offer.sessionId); viewModel.declineFsrOffer(offer) }, content = closeTextButtonLabel) },
        )
    }
}
