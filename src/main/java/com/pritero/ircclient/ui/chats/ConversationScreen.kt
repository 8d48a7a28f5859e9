/*
 * Renders a single conversation. ConversationScreen opens the target in ChatsViewModel while it is
 * composed, collects the target's messages, user, channel, room users and FSR transfers as state,
 * and shows either the reversed message list or ChannelUsersList in its body. Both message rows
 * and user rows open UserMenu, which wraps UserActionMenu and turns its callbacks into view-model
 * calls or /MODE, /KICK and /NOTICE lines sent through sendMessage. The single dialog string picks
 * the art, bots or attach dialog, and the art picker reads artFor so it can send either to this
 * chat or to a nick chosen in a menu. The away state is created here and passed down, so /AWAY and
 * /BACK from any menu update the same value.
 */
package com.pritero.ircclient.ui.chats

import android.media.MediaPlayer
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.pritero.ircclient.R
import com.pritero.ircclient.core.utils.LinkHandler
import com.pritero.ircclient.data.local.entities.HandshakeStatus
import com.pritero.ircclient.data.local.entities.MessageType
import com.pritero.ircclient.data.local.entities.UserStatus
import java.io.File

/** Messages of one room or private chat, the input bar, and for rooms the user list with each user's menu. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConversationScreen(viewModel: ChatsViewModel, serverId: Long, target: String, onOpenChat: (Long, String) -> Unit, onBack: () -> Unit) {
    val settings by viewModel.settingsState.collectAsState()
    val context = LocalContext.current
    // Decided from the target name alone. It selects the room layout (radio, users, room menu) or
    // the private layout (secure toggle), and whether AttachDialog offers FSR.
    val isChannel = viewModel.isChannel(target)
    // Keyed on serverId and target. Switching chats disposes the old effect first, so closeTarget
    // for the old chat runs before openTarget for the new one.
    DisposableEffect(serverId, target) {
        viewModel.openTarget(serverId, target)
        onDispose { viewModel.closeTarget(serverId) }
    }
    // getMessages already runs processMessages (expiry, decryption, media) with its own cache and ticker
    val messages by remember(serverId, target) { viewModel.getMessages(serverId, target) }.collectAsState(emptyList())
    // remember keyed by serverId and target keeps the same Flow across recompositions. Without it,
    // each recomposition would build a new flow and collectAsState would restart from the initial
    // null.
    val user by remember(serverId, target) { viewModel.getUser(serverId, target) }.collectAsState(null)
    val channel by remember(serverId, target) { viewModel.getChannel(serverId, target) }.collectAsState(null)
    var input by remember { mutableStateOf("") }
    var showUsers by remember { mutableStateOf(false) }
    var menu by remember { mutableStateOf(false) }
    // An empty string means no dialog. "art", "bots" and "attach" select the dialog that the when
    // block after the Scaffold shows.
    var dialog by remember { mutableStateOf("") }
    // chat target and nick (%A) of the art picker
    var artFor by remember { mutableStateOf(target to (if (isChannel) "" else target)) }
    // A plain MutableState rather than a delegated var, so the same object can be handed to
    // ChannelUsersList and UserMenu, which read and write away.value.
    val away = remember { mutableStateOf(false) }
    val roomUsers by remember(serverId, target) { viewModel.getChannelUsers(serverId, target) }.collectAsState(emptyList())
    val clipboard = LocalClipboardManager.current
    // Typed lines are passed to sendMessage for this server and target exactly as typed; nothing
    // here parses them.
    val send: (String) -> Unit = { viewModel.sendMessage(serverId, target, it) }
    val transfers by viewModel.fsrStates.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(target)
                        channel?.topic?.let { Text(it, style = MaterialTheme.typography.bodySmall, maxLines = 1) }
                    }
                },
                navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
                actions = {
                    if (!isChannel && target != "Status") {
                        // Shown only for private chats whose target is not "Status". The lock
                        // closes only once the user's handshake is COMPLETED, and a user that has
                        // not loaded yet reads as NONE in the description.
                        IconButton({ viewModel.toggleSecureChat(serverId, target) }, Modifier.testTag("secure_toggle")) {
                            val secure = user?.secureHandshakeStatus
                            Icon(if (secure == HandshakeStatus.COMPLETED) Icons.Default.Lock else Icons.Default.LockOpen, "Secure: ${secure ?: HandshakeStatus.NONE}")
                        }
                    } else if (isChannel) {
                        // The radio control appears only when the plugin is enabled and a station
                        // URL is selected; an empty URL hides it.
                        if (settings.isRadioPluginEnabled && settings.selectedRadioUrl.isNotEmpty()) RadioAction(settings.selectedRadioName, settings.selectedRadioUrl)
                        IconButton({ showUsers = !showUsers }, Modifier.testTag("users_toggle")) { Icon(Icons.Default.Group, stringResource(R.string.users)) }
                        IconButton({ menu = true }, Modifier.testTag("room_menu")) { Icon(Icons.Default.MoreVert, null) }
                        DropdownMenu(menu, { menu = false }) {
                            // saveLog reads false while the channel is still null, so a tap before
                            // it loads turns logging on.
                            val saveLog = channel?.saveLog == true
                            DropdownMenuItem({ Text(stringResource(R.string.save_log) + if (saveLog) " ✓" else "") }, {
                                menu = false; viewModel.setChannelSaveLog(serverId, target, !saveLog)
                            })
                            // Leaving parts the channel and then leaves the screen at once, which
                            // disposes the effect above and calls closeTarget.
                            DropdownMenuItem({ Text(stringResource(R.string.leave_channel)) }, { menu = false; viewModel.partChannel(serverId, target); onBack() })
                        }
                    }
                },
            )
        },
        bottomBar = {
            Column(Modifier.imePadding()) {
                // FSR transfers with this chat's peer: progress while streaming, the error once failed
                transfers.values.filter { it.serverId == serverId && it.peer.equals(target, true) }.forEach { t ->
                    if (t.status == FsrStatus.STREAMING) {
                        // progress is a 0..1 fraction, and toInt truncates it. For example, 0.427
                        // shows as 42%.
                        Text("FSR: ${t.fileName} ${(t.progress * 100).toInt()}%", Modifier.padding(horizontal = 8.dp))
                        LinearProgressIndicator({ t.progress }, Modifier.fillMaxWidth().padding(horizontal = 8.dp).testTag("fsr_progress"))
                    } else if (t.status == FsrStatus.ERROR) {
                        // READY and COMPLETED transfers show nothing in this bar.
                        Text("FSR: ${t.fileName}: ${t.errorMessage}", Modifier.padding(horizontal = 8.dp), MaterialTheme.colorScheme.error)
                    }
                }
                Row {
                    // Each formatting button appends an IRC control character to the end of the
                    // input string: bold, italic, underline, and reset of all formatting.
                    IconButton({ input += "\u0002" }, content = boldIcon)
                    IconButton({ input += "\u001D" }, content = italicIcon)
                    IconButton({ input += "\u001F" }, content = underlineIcon)
                    IconButton({ input += "\u000F" }, content = clearFormatIcon)
                    IconButton({ dialog = "attach" }) { Icon(Icons.Default.AttachFile, stringResource(R.string.attach_file)) }
                    // Resets artFor to this chat before opening the picker, because a user menu
                    // may have left it pointing at a nick. In a room the nick part is empty; in a
                    // private chat it is the peer.
                    IconButton({ artFor = target to (if (isChannel) "" else target); dialog = "art" }) { Icon(Icons.Default.Brush, stringResource(R.string.send_art)) }
                    IconButton({ dialog = "bots" }) { Icon(Icons.Default.SmartToy, stringResource(R.string.bots)) }
                }
                Row {
                    OutlinedTextField(input, { input = it }, Modifier.weight(1f).testTag("message_input"))
                    // Blank or whitespace-only input is neither sent nor cleared. After a send,
                    // the field is emptied.
                    IconButton({ if (input.isNotBlank()) { send(input); input = "" } }, Modifier.testTag("send")) {
                        Icon(Icons.AutoMirrored.Filled.Send, "Send")
                    }
                }
            }
        },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // showUsers has no effect outside rooms, so the message list shows even if the flag is
            // set.
            if (showUsers && isChannel) {
                // An own-action command chosen from the list fills the input and switches back to
                // the messages. The art entry targets the chosen nick both as chat and as %A.
                ChannelUsersList(viewModel, serverId, target, away, onOpenChat, { input = it; showUsers = false }) { nick ->
                    artFor = nick to nick; dialog = "art"
                }
            } else {
                // New lines come in at index 0; the list keeps its place by key, so follow them while
                // the previously newest line is in view (a user reading older lines stays where they are).
                val listState = rememberLazyListState()
                // Id of the newest message seen by the previous run of the effect. It stays null
                // until the first run, which always scrolls to the bottom.
                var lastNewest by remember { mutableStateOf<Long?>(null) }
                // Keyed on the newest id, so it runs for the first list and whenever a new line
                // arrives at index 0, but not when older lines change. Example: if the user has
                // scrolled up until the previous newest row is off screen, visibleItemsInfo lacks
                // its key and the position is kept.
                LaunchedEffect(messages.firstOrNull()?.id) {
                    if (lastNewest == null || listState.layoutInfo.visibleItemsInfo.any { it.key == lastNewest }) listState.scrollToItem(0)
                    // Recorded after the check, so the next run compares against the row that was
                    // newest before that arrival.
                    lastNewest = messages.firstOrNull()?.id
                }
                // reverseLayout places index 0, the newest message, at the bottom of the screen.
                LazyColumn(Modifier.fillMaxSize(), listState, reverseLayout = true) {
                    // Keying by message id keeps each row's remembered swipe and menu state with
                    // its own message when new lines shift the indices.
                    items(messages, key = { it.id }) { m ->
                        // a swipe quotes the sender into the input; the row springs back
                        val swipe = rememberSwipeToDismissBoxState(confirmValueChange = { value ->
                            if (value != SwipeToDismissBoxValue.Settled && !m.isSystemMessage) input = "${m.sender}: $input"
                            false
                        })
                        // tapping a line opens its sender's menu, with "Copy text" for the line
                        var open by remember { mutableStateOf(false) }
                        // Any value other than Settled counts, so swipes in both directions quote.
                        // System messages are never quoted.
                        SwipeToDismissBox(swipe, backgroundContent = swipeBackground) {
                            // System lines are not clickable, so they never open a user menu.
                            Column(Modifier.fillMaxWidth().clickable(!m.isSystemMessage) { open = true }.padding(horizontal = 8.dp, vertical = 2.dp)) {
                                // Example: an ACTION from bob with text "waves" reads "* bob
                                // waves", a normal line reads "<bob> hi", and a system line reads
                                // "* " plus its text, in italics.
                                val line = when {
                                    m.isSystemMessage -> "* ${m.text}"
                                    m.type == MessageType.ACTION -> "* ${m.sender} ${m.text}"
                                    else -> "<${m.sender}> ${m.text}"
                                }
                                Text(line, fontStyle = if (m.isSystemMessage) FontStyle.Italic else null)
                                val uri = m.mediaUri
                                if (uri != null && m.type == MessageType.IMAGE) {
                                    // Images load inline at a fixed 160dp height. Tapping one
                                    // opens its URI through LinkHandler with the current settings.
                                    AsyncImage(uri, m.text, Modifier.height(160.dp).clickable { LinkHandler.openLink(context, uri, settings) })
                                } else if (uri != null) {
                                    // Any other media URI is shown as a tappable link with the
                                    // same handling.
                                    Text(uri, color = MaterialTheme.colorScheme.primary, modifier = Modifier.clickable { LinkHandler.openLink(context, uri, settings) })
                                }
                                if (open) {
                                    // A sender of "me" is replaced by the engine's current
                                    // nickname. It falls back to "me" itself when the server has
                                    // no engine.
                                    val nick = if (m.sender == "me") viewModel.ircManager.getEngine(serverId)?.currentNickname ?: m.sender else m.sender
                                    // Collected only while the menu is open. It supplies friend,
                                    // ignore, silence and hostmask for senders who are not in the
                                    // room list.
                                    val known by remember(nick) { viewModel.getUser(serverId, nick) }.collectAsState(null)
                                    // A sender found in roomUsers is used as is, with its prefix.
                                    // Otherwise an entry with an empty prefix is built from the
                                    // stored user, defaulting to not-friend and NONE statuses when
                                    // no record exists.
                                    val u = roomUsers.find { it.nickname.equals(nick, true) } ?: ChannelUserInfo(nick, "", known?.isFriend == true,
                                        known?.ignoreStatus ?: UserStatus.NONE, known?.silenceStatus ?: UserStatus.NONE, known?.hostmask)
                                    // expanded is passed as true because this block is composed
                                    // only while open. With an empty ban list and banEntry off, no
                                    // ban entry appears from a message line. onCopyText copies the
                                    // raw message text, not the formatted line.
                                    UserMenu(true, { open = false }, viewModel, serverId, target, u, roomUsers, emptySet(), away, onOpenChat, { input = it },
                                        { artFor = it to it; dialog = "art" }) { clipboard.setText(AnnotatedString(m.text)) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // close clears dialog, so the when block shows nothing on the next composition.
    val close = { dialog = "" }
    // At most one dialog shows at a time, and any other value shows none. The attach dialog sends
    // uploaded media, or from a private chat an FSR file, to the current target.
    when (dialog) {
        "art" -> {
            // Collected only while the art picker is shown.
            val arts by viewModel.allAsciiArt.collectAsState()
            // Choosing an art closes the picker first, then sends it to artFor.first with
            // artFor.second as the nick.
            PickerDialog(stringResource(R.string.send_art), close) {
                items(arts) { art ->
                    TextButton({ close(); viewModel.sendAsciiArt(serverId, artFor.first, art, artFor.second) }) { Text(art.name) }
                }
            }
        }
        "bots" -> {
            val bots by viewModel.allBots.collectAsState()
            PickerDialog(stringResource(R.string.bots), close) {
                // Each bot becomes a title item followed by one button per command. Bot commands
                // always go to the current target, never to artFor.
                bots.forEach { bot ->
                    item { Text(bot.bot.name, style = MaterialTheme.typography.titleSmall) }
                    items(bot.commands) { command ->
                        TextButton({ close(); viewModel.sendBotCommand(serverId, target, command) }) { Text(command.name) }
                    }
                }
            }
        }
        "attach" -> AttachDialog(isChannel, close, { viewModel.uploadAndSendMedia(serverId, target, it) }) { viewModel.sendFsrFile(serverId, target, it) }
    }
}

/** Plays the selected radio station from the room's top bar; the second tap, or leaving the room, stops it. */
@Composable
private fun RadioAction(name: String, url: String) {
    // Holds the active player. null means stopped, which also selects the play icon.
    var player by remember { mutableStateOf<MediaPlayer?>(null) }
    // stop both stops and releases the player, so each play tap creates a fresh MediaPlayer.
    val stop = { player?.run { stop(); release() }; player = null }
    // Runs stop when the button leaves composition or url changes, so the stream does not outlive
    // the room or a change of station.
    DisposableEffect(url) { onDispose { stop() } }
    IconButton({
        // prepareAsync returns at once and playback starts in the prepared listener, so the stop
        // icon appears before any sound.
        if (player != null) stop()
        else player = MediaPlayer().apply { setDataSource(url); setOnPreparedListener { it.start() }; prepareAsync() }
    }, Modifier.testTag("radio_toggle")) { Icon(if (player != null) Icons.Default.Stop else Icons.Default.PlayArrow, name) }
}

/**
 * An AlertDialog whose body is a LazyColumn capped at 400dp and filled by the caller's
 * LazyListScope builder. Dismissing and the close button both call onDismiss.
 */
@Composable
private fun PickerDialog(title: String, onDismiss: () -> Unit, content: androidx.compose.foundation.lazy.LazyListScope.() -> Unit) {
    AlertDialog(
        onDismiss, title = { Text(title) },
        text = { LazyColumn(Modifier.heightIn(max = 400.dp), content = content) },
        confirmButton = { TextButton(onDismiss) { Text(stringResource(R.string.close)) } },
    )
}

/** A file from the picker or a typed path, sent as uploaded media or (in a private chat) by FSR. */
@Composable
private fun AttachDialog(isChannel: Boolean, onDismiss: () -> Unit, onMedia: (Uri) -> Unit, onFsr: (Uri) -> Unit) {
    var path by remember { mutableStateOf("") }
    // A cancelled picker returns null and leaves the typed path unchanged. A picked file replaces
    // it with its content URI string.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) path = uri.toString() }
    val uri = { if (path.startsWith("/")) Uri.fromFile(File(path)) else Uri.parse(path) }
    AlertDialog(
        onDismiss, title = { Text(stringResource(R.string.attach_file)) },
        text = {
            Column {
                OutlinedTextField(path, { path = it }, Modifier.testTag("attach_path"), singleLine = true)
                TextButton({ picker.launch("*/*") }, Modifier.testTag("attach_pick")) { Text("Browse") }
            }
        },
        confirmButton = {
            Row {
                // Both buttons do nothing on a blank path, and each dismisses only after handing
                // over the URI. FSR is offered only outside rooms.
                TextButton({ if (path.isNotBlank()) { onMedia(uri()); onDismiss() } }, Modifier.testTag("attach_media")) { Text("Media") }
                if (!isChannel) TextButton({ if (path.isNotBlank()) { onFsr(uri()); onDismiss() } }, Modifier.testTag("attach_fsr")) { Text("FSR") }
            }
        },
        dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}

/** The room's users by rank; tapping one opens its UserMenu (with its moderation and forensics dialogs). */
@Composable
private fun ChannelUsersList(
    viewModel: ChatsViewModel, serverId: Long, channel: String, away: MutableState<Boolean>, onOpenChat: (Long, String) -> Unit,
    onInput: (String) -> Unit, onSendArt: (String) -> Unit,
) {
    // Rows keep the order of the view model's list, each nick shown behind its mode prefix, for
    // example "@alice".
    val users by remember(serverId, channel) { viewModel.getChannelUsers(serverId, channel) }.collectAsState(emptyList())
    val banList by remember(serverId, channel) { viewModel.getBanList(serverId, channel) }.collectAsState(emptySet())
    // Keyed on server and channel, so both requests are repeated whenever the list is shown again
    // or the room changes.
    LaunchedEffect(serverId, channel) {
        viewModel.refreshChannelUsers(serverId, channel)
        viewModel.requestBanList(serverId, channel)
    }
    LazyColumn(Modifier.fillMaxSize()) {
        items(users) { u ->
            var open by remember { mutableStateOf(false) }
            Box {
                Text("${u.prefix}${u.nickname}", Modifier.fillMaxWidth().clickable { open = true }.padding(12.dp).testTag("user_${u.nickname}"))
                // Each row gets its own UserMenu with banEntry on and the loaded ban list, unlike
                // menus opened from message lines.
                UserMenu(open, { open = false }, viewModel, serverId, channel, u, users, banList, away, onOpenChat, onInput, onSendArt, banEntry = true)
            }
        }
    }
}

/**
 * A user's UserActionMenu, with op, voice and kick when we are an operator of the room (roomUsers);
 * banEntry adds the entry that opens the ban dialog, onCopyText the "Copy text" entry.
 */
@Composable
private fun UserMenu(
    expanded: Boolean, onDismiss: () -> Unit, viewModel: ChatsViewModel, serverId: Long, channel: String, u: ChannelUserInfo,
    roomUsers: List<ChannelUserInfo>, banList: Set<String>, away: MutableState<Boolean>, onOpenChat: (Long, String) -> Unit,
    onInput: (String) -> Unit, onSendArt: (String) -> Unit, banEntry: Boolean = false, onCopyText: (() -> Unit)? = null,
) {
    val settings by viewModel.settingsState.collectAsState()
    val clipboard = LocalClipboardManager.current
    // Empty when the server has no engine. amIOp then becomes false, and no menu counts as the
    // user's own.
    val myNick = viewModel.ircManager.getEngine(serverId)?.currentNickname ?: ""
    // A prefix counts as operator if it contains @, & or ~. For example, "@+" counts as both op
    // and voice.
    val isOp: (String) -> Boolean = { p -> p.contains('@') || p.contains('&') || p.contains('~') }
    // We are operator only if our own nick appears in roomUsers with an op prefix; if our nick is
    // missing from the list, the result is false.
    val amIOp = roomUsers.any { it.nickname.equals(myNick, true) && isOp(it.prefix) }
    // Mode, kick and away lines go out as slash commands to this channel. For example, granting op
    // to alice in #room sends "/MODE #room +o alice".
    val send: (String) -> Unit = { viewModel.sendMessage(serverId, channel, it) }
    // UserActionMenu opens its ban dialog only through forceShowBan, read on first composition
    var ban by remember { mutableStateOf(false) }
    // Dismissing also resets ban, so the next opening starts with the normal menu.
    DropdownMenu(expanded, { onDismiss(); ban = false }) {
        // Changing ban discards the old UserActionMenu and composes a new one that sees the new
        // forceShowBan. onOwnAction is given only for our own nick: /AWAY and /BACK are sent and
        // update away, while any other command goes into the input.
        key(ban) { UserActionMenu(
            nickname = u.nickname, serverId = serverId, channel = channel, isFriend = u.isFriend, isOp = isOp(u.prefix),
            isVoice = u.prefix.contains('+'), amIOp = amIOp, isAway = away.value, hostmask = u.hostmask, banList = banList,
            settings = settings, viewModel = viewModel, ignoreStatus = u.ignoreStatus, silenceStatus = u.silenceStatus,
            onDismiss = { onDismiss(); ban = false }, onNavigateToChat = onOpenChat,
            onCopyNick = { clipboard.setText(AnnotatedString(u.nickname)) },
            onCopyText = onCopyText,
            onWhois = { viewModel.whoisUser(serverId, u.nickname) },
            onWhowas = { viewModel.whowasUser(serverId, u.nickname) },
            onSendArt = { onSendArt(u.nickname) },
            onFriendToggle = { viewModel.toggleFriend(serverId, u.nickname) },
            onIgnore = { nick, status, mask -> viewModel.ignoreUser(serverId, nick, status, mask) },
            onSilence = { nick, status, mask -> viewModel.silenceUser(serverId, nick, status, mask) },
            onSetOp = { send("/MODE $channel ${if (it) "+o" else "-o"} ${u.nickname}") },
            onSetVoice = { send("/MODE $channel ${if (it) "+v" else "-v"} ${u.nickname}") },
            onBanToggle = { mask, ban -> send("/MODE $channel ${if (ban) "+b" else "-b"} $mask") },
            onKick = { reason -> send("/KICK $channel ${u.nickname} :$reason") },
            onSendNotice = { onInput("/NOTICE ${u.nickname} ") },
            onOwnAction = if (!u.nickname.equals(myNick, true)) null else { command ->
                if (command == "/AWAY" || command == "/BACK") { send(command); away.value = command == "/AWAY" } else onInput(command)
            },
            forceShowBan = ban,
        ) }
        // The ban entry requires banEntry, operator rights and a user other than ourselves. It
        // hides once ban is set.
        if (banEntry && amIOp && !ban && !u.nickname.equals(myNick, true)) {
            DropdownMenuItem({ Text(stringResource(R.string.ban_user)) }, { ban = true })
        }
    }
}
