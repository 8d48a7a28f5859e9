/*
 * Runs one server connection from socket to shutdown and keeps the live per-connection state.
 * connect opens the socket, queues the registration lines, then reads lines until the stream ends
 * or fails, passing each parsed message first to IrcProtocolHandler and then to IrcMessageSaver;
 * both call back into the public methods here to update members, bans, unread counts and logs.
 * Outgoing lines go through an unbounded queue drained by a single send thread, so they leave in
 * the order queued. Member lists live in one map guarded by its own lock and are republished as
 * fresh StateFlow snapshots after each change. close runs at most once, whoever calls it.
 */
package com.pritero.ircclient.core

import android.content.Context
import android.util.Log
import com.pritero.ircclient.core.model.IrcMessage
import com.pritero.ircclient.core.network.FsrManager
import com.pritero.ircclient.data.local.entities.EventDisplayMode
import com.pritero.ircclient.data.local.entities.MessageEntity
import com.pritero.ircclient.data.local.entities.MessageType
import com.pritero.ircclient.data.local.entities.ServerEntity
import com.pritero.ircclient.data.local.entities.SettingsEntity
import com.pritero.ircclient.data.repository.IrcRepository
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.Writer
import java.net.Socket
import java.nio.charset.Charset
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.SSLSocketFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * One connection to one server: opens the socket, registers, reads lines and hands each parsed
 * line to IrcProtocolHandler and IrcMessageSaver, and keeps the per-connection state they use.
 * An engine is used once: after it closes, IrcManager drops it and a new connect makes a new one.
 */
class IrcEngine(
    val context: Context,
    val config: ServerEntity,
    val repository: IrcRepository,
    val manager: IrcManager
) {
    /**
     * connect moves the status through CONNECTING and CONNECTED, sets ERROR on failure, and close
     * leaves ERROR in place but turns anything else into DISCONNECTED.
     */
    enum class ConnectionStatus { DISCONNECTED, CONNECTING, CONNECTED, REGISTERED, ERROR }

    /**
     * The engine's identity in the repository and in IrcManager's map.
     */
    val serverId: Long get() = config.id

    /**
     * A single thread, so queued lines are written one after another in queue order; close shuts
     * it down.
     */
    private val sendDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    // A failed background task (e.g. a database write) is logged rather than ending the app.
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, e -> Log.e("IrcEngine", "task failed", e) })

    /**
     * Backing flow for status; connectionStatus reads and writes it, so a plain assignment also
     * notifies collectors.
     */
    private val _status = MutableStateFlow(ConnectionStatus.DISCONNECTED)
    val status: StateFlow<ConnectionStatus> = _status
    var connectionStatus: ConnectionStatus
        get() = _status.value
        set(value) { _status.value = value }

    /**
     * Volatile because the read loop, the send thread and callers all read it; connect resets it
     * to the configured nick, and the 433 branch replaces it.
     */
    @Volatile var currentNickname: String = config.nickname
    /**
     * When it matches a target after normalizing, incrementUnreadCount leaves that target's count
     * alone.
     */
    @Volatile var currentlyViewingTarget: String? = null

    /**
     * Set by connect and closed by close, which unblocks the blocking readLine in connect.
     */
    private var socket: Socket? = null
    /**
     * Null until connect builds it, which happens before the first registration line is queued.
     */
    @Volatile var writer: Writer? = null
        private set
    /**
     * Guards close so teardown runs once; connect and disconnect also check it to skip work after
     * shutdown.
     */
    private val closed = AtomicBoolean(false)

    /**
     * The scripts stay empty until the repository flow first emits.
     */
    val sniffer = ScriptSniffer(repository.getAllScripts(), scope)
    /**
     * Null until the first emission, so the getters below fall back to showing events in the room
     * and to ROOM mode.
     */
    private val settings: StateFlow<SettingsEntity?> = repository.settings.stateIn(scope, SharingStarted.Eagerly, null)
    /**
     * Starts as an empty set until the phrase flow emits.
     */
    val ignoredPhrasesCache: StateFlow<Set<String>> =
        IgnoredPhrasesFlow(repository.getAllIgnoredPhrases(), this).stateIn(scope, SharingStarted.Eagerly, emptySet())

    /**
     * Both helpers share this engine's scope, so close cancels their pending work too.
     */
    private val protocolHandler = IrcProtocolHandler(this, repository, scope)
    private val messageSaver = IrcMessageSaver(this, repository, scope)

    // Channel (normalized) -> nick -> all its prefixes, strongest first ("@+").
    private val members = mutableMapOf<String, LinkedHashMap<String, String>>()
    /**
     * Nick lists per channel, in insertion order, rebuilt by publishMembers after every member
     * change.
     */
    private val _channelUsers = MutableStateFlow<Map<String, List<String>>>(emptyMap())
    val channelUsers: StateFlow<Map<String, List<String>>> = _channelUsers
    // Channel -> nick -> strongest prefix only ("" for none).
    private val _userPrefixes = MutableStateFlow<Map<String, Map<String, String>>>(emptyMap())
    /**
     * Published with the same snapshot as channelUsers, so the two always describe the same member
     * map.
     */
    val userPrefixes: StateFlow<Map<String, Map<String, String>>> = _userPrefixes
    // Channel -> ban masks seen in 367 replies and MODE +b.
    private val _banLists = MutableStateFlow<Map<String, Set<String>>>(emptyMap())
    /**
     * Updated only inside synchronized(_banLists), so two concurrent edits cannot overwrite each
     * other.
     */
    val banLists: StateFlow<Map<String, Set<String>>> = _banLists

    /**
     * Holds only the latest WHO line; each onWhoResult replaces it.
     */
    private val _userSearchResults = MutableStateFlow<WhoQueryResult?>(null)
    val userSearchResults: Flow<WhoQueryResult?> = _userSearchResults

    /**
     * Keys are stored in lower case, so "Bob" and "bob" refer to the same pending quiet query.
     */
    private val quietWhoisNicks = ConcurrentHashMap.newKeySet<String>()
    /**
     * Normalized target to the time in milliseconds when it was closed; isTargetRecentlyClosed
     * compares against CLOSED_TARGET_MS.
     */
    private val closedTargets = ConcurrentHashMap<String, Long>()

    /**
     * Defaults to true while settings have not loaded yet.
     */
    val showEventsInRoom: Boolean get() = settings.value?.showEventsInRoom ?: true
    /**
     * Each event kind falls back to ROOM when its setting is missing or names no known mode.
     */
    val joinMode: EventDisplayMode get() = displayMode(settings.value?.joinDisplayMode)
    val partMode: EventDisplayMode get() = displayMode(settings.value?.partDisplayMode)
    val kickMode: EventDisplayMode get() = displayMode(settings.value?.kickDisplayMode)
    val quitMode: EventDisplayMode get() = displayMode(settings.value?.quitDisplayMode)
    val nickMode: EventDisplayMode get() = displayMode(settings.value?.nickChangeDisplayMode)
    val banMode: EventDisplayMode get() = displayMode(settings.value?.banDisplayMode)

    /**
     * Matches the stored name exactly, so "room" or null both give ROOM.
     */
    private fun displayMode(name: String?) =
        EventDisplayMode.entries.firstOrNull { it.name == name } ?: EventDisplayMode.ROOM

    // Outgoing lines wait here and are sent one at a time, in order, on the send thread.
    private class Outgoing(val raw: String, val target: String?, val skipSniffer: Boolean, val close: Boolean = false)
    /**
     * Unbounded, so trySend fails only after close has closed the channel.
     */
    private val outgoing = Channel<Outgoing>(Channel.UNLIMITED)
    /**
     * Null until the send loop starts, so early send calls always go through the queue.
     */
    @Volatile private var sendThread: Thread? = null

    /**
     * The loop ends when the queue is closed or after a close request has been sent.
     */
    init {
        scope.launch(sendDispatcher) {
            sendThread = Thread.currentThread()
            // Iterating the channel suspends while it is empty and finishes once it is closed.
            for (o in outgoing) {
                try {
                    sendMessages(o.skipSniffer, o.raw, o.target)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.e("IrcEngine", "send failed", e)
                }
                // Set only by disconnect, so the connection closes right after its QUIT line has
                // been sent.
                if (o.close) {
                    close()
                    break
                }
            }
        }
    }

    /**
     * Queues a line for sendMessages. Lines that sendMessages itself splits out (it runs on the
     * send thread) are sent at once, so they keep their place before the WAIT that follows them.
     */
    fun send(raw: String, target: String? = null, skipSniffer: Boolean = false) {
        // Called from the send thread itself, the line is sent inline; queued behind the current
        // item, it would come out after lines that were already waiting.
        if (Thread.currentThread() === sendThread) {
            runBlocking { sendMessages(skipSniffer, raw, target) }
        } else {
            // The trySend result is ignored, so lines sent after close are dropped silently.
            outgoing.trySend(Outgoing(raw, target, skipSniffer))
        }
    }

    /**
     * Blocks until the stream ends, fails or the scope is cancelled; the finally block closes the
     * engine in every case.
     */
    suspend fun connect() = withContext(Dispatchers.IO) {
        connectionStatus = ConnectionStatus.CONNECTING
        try {
            // Creating the socket connects at once and blocks; SSL uses the platform's default
            // factory.
            val s = if (config.useSsl) SSLSocketFactory.getDefault().createSocket(config.host, config.port)
            else Socket(config.host, config.port)
            socket = s
            // If disconnect ran while the socket was being created, close found no socket to
            // close, so this socket is closed here instead.
            if (closed.get()) {
                s.close()
                return@withContext
            }
            // An unknown, unsupported or null encoding name falls back to UTF-8.
            val charset = try { Charset.forName(config.encoding) } catch (e: Exception) { Charsets.UTF_8 }
            val reader = BufferedReader(InputStreamReader(s.getInputStream(), charset))
            writer = BufferedWriter(OutputStreamWriter(s.getOutputStream(), charset))
            connectionStatus = ConnectionStatus.CONNECTED
            currentNickname = config.nickname
            // Capability listing is queued first, ahead of PASS, NICK and USER; registration lines
            // skip the scripts so no rule can rewrite them.
            send("CAP LS 302", skipSniffer = true)
            // PASS is sent only when a non-empty password is set.
            config.password?.takeIf { it.isNotEmpty() }?.let { send("PASS $it", skipSniffer = true) }
            send("NICK ${config.nickname}", skipSniffer = true)
            // Blank fields fall back to the nick, e.g. username "" with nick "bob" gives "USER bob
            // 0 * :bob".
            send("USER ${config.username.ifBlank { config.nickname }} 0 * :${config.realName.ifBlank { config.nickname }}", skipSniffer = true)
            // isActive turns false on scope.cancel; readLine returning null at the end of the
            // stream also ends the loop.
            while (isActive) {
                val line = reader.readLine() ?: break
                // Lines with no command are skipped.
                val message = IrcMessage.parse(line) ?: continue
                try {
                    // Example: currentNickname "bob" with altNickname "bobby" sends NICK bobby; a
                    // second 433 finds the alternative equal to the current nick and sends
                    // "bobby_".
                    if (message.command == "433" && connectionStatus != ConnectionStatus.REGISTERED) {
                        // Nick in use during registration: try the alternative, or the nick with "_".
                        val alt = config.altNickname?.takeIf { it.isNotBlank() && !it.equals(currentNickname, true) }
                            ?: "${currentNickname}_"
                        currentNickname = alt
                        send("NICK $alt", skipSniffer = true)
                    }
                    // The protocol handler runs before the saver for each message.
                    protocolHandler.handle(message)
                    messageSaver.save(message)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.e("IrcEngine", "failed to handle: $line", e)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // After close has begun, a read error is expected from the closed socket and is not
            // reported as ERROR.
            if (!closed.get()) {
                connectionStatus = ConnectionStatus.ERROR
                // A failure while logging the error is ignored so the finally block still runs.
                try { logToStatus("Connection error: ${e.message}") } catch (e2: Exception) {}
            }
        } finally {
            close()
        }
    }

    /** Sends QUIT after the lines already queued, then closes the connection. */
    fun disconnect(reason: String = "Leaving") {
        // Returns at once when the engine is already closed.
        if (closed.get()) return
        // trySend fails only once the queue is closed, so close is called directly instead; it
        // does nothing if it already ran.
        if (!outgoing.trySend(Outgoing("QUIT :$reason", null, true, close = true)).isSuccess) close()
    }

    private fun close() {
        // Only the first caller gets past this line; every later call returns here.
        if (!closed.compareAndSet(false, true)) return
        try { socket?.close() } catch (e: Exception) {}
        // ERROR is kept so the user can still see that the connection failed.
        if (connectionStatus != ConnectionStatus.ERROR) connectionStatus = ConnectionStatus.DISCONNECTED
        // IrcManager drops this engine only while its map still holds this same instance.
        manager.onEngineClosed(this)
        // From here on, send drops lines, scope.cancel stops the read and send loops, and the send
        // thread is released.
        outgoing.close()
        scope.cancel()
        sendDispatcher.close()
    }

    /** The address the IRC connection leaves from, offered to peers for direct transfers. */
    fun localAddress(): String = socket?.localAddress?.hostAddress ?: "127.0.0.1"

    /**
     * Empty names are never channels; the first character must be '#', '&', '+' or '!'.
     */
    fun isChannel(target: String): Boolean = target.isNotEmpty() && target[0] in "#&+!"

    /** Channel and nick names in lower case; any case of "status" becomes "Status". */
    fun normalizeTarget(target: String): String {
        // Example: " #Foo " gives "#foo", and "STATUS" gives "Status".
        val t = target.trim()
        return if (t.equals("Status", ignoreCase = true)) "Status" else t.lowercase()
    }

    /** Marks a chat as closed by the user, so stray lines for it are dropped for a moment. */
    fun markTargetClosed(target: String) {
        // Stores the time in milliseconds under the normalized name, replacing any earlier mark.
        closedTargets[normalizeTarget(target)] = System.currentTimeMillis()
    }

    /**
     * Example: closed at 10000 ms, a check at 12500 is true and one at 13000 is false.
     */
    fun isTargetRecentlyClosed(target: String): Boolean {
        val at = closedTargets[normalizeTarget(target)] ?: return false
        return System.currentTimeMillis() - at < CLOSED_TARGET_MS
    }

    /**
     * Nothing is counted for the chat being viewed; channels and Status are counted under their
     * normalized name, nick chats under the name as given.
     */
    suspend fun incrementUnreadCount(target: String) {
        val viewing = currentlyViewingTarget
        if (viewing != null && normalizeTarget(viewing) == normalizeTarget(target)) return
        if (target == "Status" || isChannel(target)) repository.incrementChannelUnread(serverId, normalizeTarget(target))
        else repository.incrementUserUnread(serverId, target)
    }

    /**
     * A single slot shared by all engines, so a newer notice replaces one not yet shown.
     */
    fun onImportantNotice(sender: String, text: String) {
        manager.importantNotice.value = ImportantNotice(serverId, sender, text)
    }

    suspend fun logSystemMessage(target: String, text: String) {
        repository.insertMessage(
            MessageEntity(serverId = serverId, target = target, sender = "System", text = text, isSystemMessage = true)
        )
    }

    /**
     * Writes a system line to the "Status" target.
     */
    suspend fun logToStatus(text: String) = logSystemMessage("Status", text)

    suspend fun logEvent(channel: String?, text: String, mode: EventDisplayMode, type: MessageType) =
        messageSaver.logEvent(channel, text, mode, type)

    /** A file-transfer offer goes to FsrManager; any other CTCP to the protocol handler. */
    suspend fun handleCtcp(sender: String, ctcp: String) {
        // FsrManager claims every CTCP starting with "FSR ", malformed ones included, so the
        // protocol handler never sees them.
        if (FsrManager.handleCtcp(this, sender, ctcp)) return
        protocolHandler.handleCtcp(sender, ctcp)
    }

    fun canRequestList(): Boolean = protocolHandler.canRequestList()

    /** WHOIS whose replies stay out of the Status window (used to find a hostmask). */
    fun quietWhois(nick: String) {
        // Marks the nick before sending, so its replies already count as quiet when they arrive.
        quietWhoisNicks.add(nick.lowercase())
        send("WHOIS $nick")
    }

    fun isQuietWhois(nick: String): Boolean = quietWhoisNicks.contains(nick.lowercase())

    fun sendQuietWhowas(nick: String) {
        quietWhoisNicks.add(nick.lowercase())
        send("WHOWAS $nick")
    }

    fun removeQuietWhois(nick: String) {
        quietWhoisNicks.remove(nick.lowercase())
    }

    /**
     * Shared by all engines; the record carries serverId so readers can tell where it came from.
     */
    fun onWhoisResult(data: WhoisData) {
        manager.whoisResult.value = data
    }

    fun onWhoResult(result: WhoQueryResult) {
        _userSearchResults.value = result
    }

    /**
     * Waits delayMs, sends the configured on-connect commands one per non-blank line through the
     * scripts, then queues a JOIN for each channel that should be rejoined.
     */
    suspend fun welcomeFollowUp(delayMs: Long) {
        delay(delayMs)
        config.onConnectCommands?.lines()?.map { it.trim() }?.filter { it.isNotEmpty() }?.forEach { send(it) }
        for (channel in repository.getChannelsForServer(serverId)) {
            // Entries whose name is not a channel name are skipped.
            if (!isChannel(channel.name)) continue
            if (channel.autoJoin || (config.reconnectOpenChannels && channel.isJoined)) {
                // Example: channel "#c" with password "k" sends "JOIN #c k"; without a password
                // just "JOIN #c".
                send("JOIN ${channel.name}" + (channel.password?.takeIf { it.isNotEmpty() }?.let { " $it" } ?: ""))
            }
        }
    }

    /**
     * Passing no banned flag clears it, and leaving a channel also drops its member list.
     */
    suspend fun updateChannelStatus(channel: String, joined: Boolean, banned: Boolean = false) {
        val name = normalizeTarget(channel)
        repository.setChannelJoined(serverId, name, joined)
        repository.setChannelBanned(serverId, name, banned)
        if (!joined) synchronized(members) {
            members.remove(name)
            publishMembers()
        }
    }

    suspend fun updateChannelTopic(channel: String, topic: String) {
        repository.setChannelTopic(serverId, normalizeTarget(channel), topic)
    }

    /**
     * Empty masks are ignored, and adding a mask already present changes nothing, since the set
     * holds each mask once.
     */
    fun addBanToCache(channel: String, mask: String) {
        if (mask.isEmpty()) return
        val name = normalizeTarget(channel)
        synchronized(_banLists) {
            _banLists.value = _banLists.value + (name to ((_banLists.value[name] ?: emptySet()) + mask))
        }
    }

    /**
     * A channel with no cached list is left as it is.
     */
    private fun removeBanFromCache(channel: String, mask: String) {
        val name = normalizeTarget(channel)
        synchronized(_banLists) {
            val set = _banLists.value[name] ?: return
            _banLists.value = _banLists.value + (name to (set - mask))
        }
    }

    /** NAMES entries ("@+nick"); clear replaces the channel's list instead of adding to it. */
    fun addChannelUsers(channel: String, users: List<String>, clear: Boolean) {
        // Example: "@+Bob!u@h" gives prefix "@+" and nick "Bob"; a nick already listed in any case
        // is removed first, so it moves to the end with the new prefixes.
        val name = normalizeTarget(channel)
        synchronized(members) {
            val map = (if (clear) null else members[name]) ?: LinkedHashMap()
            for (entry in users) {
                val prefix = entry.takeWhile { it in PREFIXES }
                val nick = entry.substring(prefix.length).substringBefore('!')
                if (nick.isEmpty()) continue
                map.keyFor(nick)?.let { map.remove(it) }
                map[nick] = sortPrefixes(prefix)
            }
            members[name] = map
            publishMembers()
        }
    }

    /**
     * Adding gives a new nick no prefix and keeps an existing nick's prefixes; removing from an
     * unknown channel does nothing.
     */
    fun updateUserInChannel(channel: String, nick: String, present: Boolean) {
        if (nick.isEmpty()) return
        val name = normalizeTarget(channel)
        synchronized(members) {
            if (present) {
                val map = members.getOrPut(name) { LinkedHashMap() }
                if (map.keyFor(nick) == null) map[nick] = ""
            } else {
                val map = members[name] ?: return
                map.keyFor(nick)?.let { map.remove(it) }
            }
            publishMembers()
        }
    }

    /**
     * Removes the nick from every channel that lists it and logs a quit in those channels only;
     * logging happens outside the lock because logEvent suspends.
     */
    suspend fun removeUserGlobally(nick: String, reason: String) {
        val left = synchronized(members) {
            val channels = members.filter { it.value.keyFor(nick) != null }.keys.toList()
            for (ch in channels) members[ch]?.let { map -> map.keyFor(nick)?.let { map.remove(it) } }
            publishMembers()
            channels
        }
        for (ch in left) logEvent(ch, "$nick quit ($reason)", quitMode, MessageType.QUIT)
    }

    /**
     * The nick is matched ignoring case, and the quit-style log line goes to each channel where it
     * was found.
     */
    suspend fun renameUserGlobally(oldNick: String, newNick: String) {
        val renamed = synchronized(members) {
            val channels = mutableListOf<String>()
            for ((ch, map) in members) {
                val key = map.keyFor(oldNick) ?: continue
                // Rebuilt so the renamed user keeps its place in the list.
                val copy = LinkedHashMap<String, String>()
                for ((n, p) in map) copy[if (n == key) newNick else n] = p
                members[ch] = copy
                channels.add(ch)
            }
            publishMembers()
            channels
        }
        for (ch in renamed) logEvent(ch, "$oldNick is now known as $newNick", nickMode, MessageType.NICK)
    }

    /** Applies prefix modes (qaohv) to users and b to the ban cache, and logs the change. */
    suspend fun processChannelMode(target: String, modes: String, params: List<String>) {
        // Walks the mode string with a cursor into params; each mode that takes a parameter moves
        // the cursor one place forward.
        val name = normalizeTarget(target)
        var adding = true
        var index = 0
        // Example: "+ov-b alice bob *!*@x" gives alice '@', gives bob '+' and removes the mask
        // from the ban cache.
        for (c in modes) {
            when {
                c == '+' -> adding = true
                c == '-' -> adding = false
                c in PREFIX_MODES -> {
                    val nick = params.getOrNull(index++) ?: continue
                    setPrefix(name, nick, PREFIXES[PREFIX_MODES.indexOf(c)], adding)
                }
                c == 'b' -> {
                    val mask = params.getOrNull(index++) ?: continue
                    if (adding) addBanToCache(name, mask) else removeBanFromCache(name, mask)
                }
                // Other modes that take a parameter: list modes, key, and limit when set.
                c == 'e' || c == 'I' || c == 'k' || (c == 'l' && adding) -> index++
            }
        }
        // Any 'b' in the string, added or removed, logs the change as a ban.
        val isBan = modes.contains('b')
        logEvent(
            target, "Mode $target $modes ${params.joinToString(" ")}".trim(),
            if (isBan) banMode else EventDisplayMode.ROOM, if (isBan) MessageType.BAN else MessageType.MODE
        )
    }

    /**
     * Unknown channels are ignored; a nick not yet listed is added with just this prefix. Example:
     * "+" plus '@' gives "@+", and "@+" minus '@' gives "+".
     */
    private fun setPrefix(channel: String, nick: String, prefix: Char, adding: Boolean) {
        synchronized(members) {
            val map = members[channel] ?: return
            val key = map.keyFor(nick) ?: nick
            val current = map[key] ?: ""
            map[key] = sortPrefixes(if (adding) current + prefix else current.replace(prefix.toString(), ""))
            publishMembers()
        }
    }

    /**
     * Runs inside synchronized(members) at each call site and publishes fresh snapshots; take(1)
     * keeps the strongest prefix, e.g. "@+" becomes "@".
     */
    private fun publishMembers() {
        _channelUsers.value = members.mapValues { it.value.keys.toList() }
        _userPrefixes.value = members.mapValues { entry -> entry.value.mapValues { it.value.take(1) } }
    }

    /**
     * Returns the stored spelling, so updates change the existing entry instead of adding a second
     * nick in another case.
     */
    private fun Map<String, String>.keyFor(nick: String): String? = keys.firstOrNull { it.equals(nick, ignoreCase = true) }

    /**
     * Orders by PREFIXES and keeps each symbol once, e.g. "+@@" gives "@+".
     */
    private fun sortPrefixes(prefix: String): String = PREFIXES.filter { it in prefix }

    /**
     * PREFIX_MODES and PREFIXES line up by position: q to '~', a to '&', o to '@', h to '%', v to
     * '+'.
     */
    companion object {
        private const val PREFIXES = "~&@%+"
        private const val PREFIX_MODES = "qaohv"
        private const val CLOSED_TARGET_MS = 3000L
    }
}
