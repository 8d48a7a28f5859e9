/*
 * Turns parsed IRC messages into engine calls, repository writes and outgoing lines, chosen by
 * command word or numeric reply. Some state lasts across messages: motdBuffer collects lines from
 * 375 until 376 stores them, activeWhois gathers WHOIS replies until 318 or 369 flushes them, the
 * LIST counter and timestamp feed canRequestList, and channelsPendingClear marks channels the
 * client has just joined until their first 353. Capability negotiation runs CAP LS, CAP REQ, ACK,
 * AUTHENTICATE and then 903, 904 or 905, and each path ends with CAP END. Some repository work is
 * launched on scope, so handle can return before it finishes.
 */
package com.pritero.ircclient.core

import android.util.Base64
import android.widget.Toast
import com.pritero.ircclient.core.model.IrcMessage
import com.pritero.ircclient.core.utils.NotificationHelper
import com.pritero.ircclient.data.local.entities.ChannelDiscoveryEntity
import com.pritero.ircclient.data.local.entities.MessageEntity
import com.pritero.ircclient.data.local.entities.MessageType
import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.data.repository.IrcRepository
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * A null repository skips every stored side effect and all CTCP replies, while the engine calls
 * still run.
 */
class IrcProtocolHandler(
    private val engine: IrcEngine,
    private val repository: IrcRepository?,
    private val scope: CoroutineScope
) {
    
    /**
     * Counts 322 rows since the last 321, and canRequestList reads it together with lastListTime.
     */
    private var currentListCount = 0
    private var lastListTime = 0L
    /**
     * 375 empties this buffer before appending, so a second MOTD never extends the text of an
     * earlier one.
     */
    private val motdBuffer = StringBuilder()
    /**
     * Only one WHOIS record is held, so replies about a second nick start a new record and drop
     * the first one's fields.
     */
    private var activeWhois: WhoisData? = null
    /**
     * Holds normalized channels the client joined itself, so the first 353 for each one can pass
     * true to addChannelUsers.
     */
    private val channelsPendingClear = mutableSetOf<String>()

    /**
     * Commands with no matching branch fall through and are ignored.
     */
    suspend fun handle(message: IrcMessage) {
        when (message.command) {
            "TOPIC", "332" -> handleTopic(message)
            "PING" -> engine.send("PONG :${message.parameters.firstOrNull() ?: ""}")
            "306" -> engine.logToStatus("You have been marked as away.")
            "305" -> engine.logToStatus("You are no longer marked as away.")
            "367" -> handleBanList(message)
            "352" -> handleWhoReply(message)
            "321" -> { 
                // 321 opens a new LIST, so the counter resets and this server's stored discovered
                // channels are cleared before any 322 rows arrive.
                currentListCount = 0
                repository?.clearDiscovered(engine.serverId)
            }
            "322" -> {
                // 322 parameters are <me> <channel> <users> <topic>, and a reply with no channel
                // is dropped by the return.
                val channel = engine.normalizeTarget(message.parameters.getOrNull(1) ?: return)
                // A user count that is missing or not numeric is stored as 0.
                val users = message.parameters.getOrNull(2)?.toIntOrNull() ?: 0
                val topic = message.parameters.getOrNull(3) ?: ""
                currentListCount++
                repository?.insertDiscovered(
                    ChannelDiscoveryEntity(serverId = engine.serverId, channelName = channel, userCount = users, topic = topic)
                )
            }
            "323" -> lastListTime = System.currentTimeMillis()
            "375" -> { motdBuffer.setLength(0); motdBuffer.append(message.parameters.getOrNull(1) ?: "").append("\n") }
            "372" -> motdBuffer.append(message.parameters.getOrNull(1) ?: "").append("\n")
            "376" -> handleEndOfMotd()
            "401" -> {
                // A 401 answer to WHOIS falls back to WHOWAS, and quiet lookups take the engine's
                // quiet variant.
                val nick = message.parameters.getOrNull(1) ?: ""
                if (nick.isNotEmpty()) {
                    if (engine.isQuietWhois(nick)) engine.sendQuietWhowas(nick)
                    else engine.send("WHOWAS $nick")
                }
            }
            "406" -> {
                val nick = message.parameters.getOrNull(1) ?: ""
                // Only a quiet lookup is reported and cleared when WHOWAS fails; a normal 406 does
                // nothing here.
                if (engine.isQuietWhois(nick)) {
                    engine.removeQuietWhois(nick)
                    engine.logToStatus("FSR/Moderation: Hostmask retrieval failed for $nick (Not found in history)")
                }
            }
            "301", "307", "311", "312", "313", "314", "317", "319", "320", "330", "671" -> handleWhoisReply(message)
            "318", "369" -> {
                // If no WHOIS reply arrived before the end numeric, activeWhois is null and only
                // the reset below runs.
                activeWhois?.let { whois -> 
                    engine.removeQuietWhois(whois.nickname)
                    engine.onWhoisResult(whois)
                    
                    // Only a user already stored gets updated; a nick with no row stays absent.
                    scope.launch {
                        repository?.let { repo ->
                            val existing = repo.getUser(whois.nickname, engine.serverId)
                            if (existing != null) {
                                // Stored as user@host, the form JOIN and PRIVMSG prefixes give.
                                val whoisMask = whois.host?.let { host -> whois.username?.let { "$it@$host" } ?: host }
                                val mask = whoisMask ?: existing.hostmask
                                // The previous hostmask only moves forward when WHOIS reports a
                                // mask that differs from the stored one; otherwise the older value
                                // is kept.
                                val oldMask = if (whoisMask != null && whoisMask != existing.hostmask) existing.hostmask else existing.previousHostmask
                                val realName = whois.realName ?: existing.realName
                                // Away text that starts with http is taken as the avatar URL; any
                                // other away text leaves the stored avatar unchanged.
                                val avatar = whois.away?.takeIf { it.startsWith("http") } ?: existing.avatarUrl
                                // Registration is read from the status that 307/330 added to.
                                val reg = whois.status?.contains("REGISTERED", ignoreCase = true) == true || whois.status?.contains("LOGGED IN", ignoreCase = true) == true
                                repo.insertUser(existing.copy(hostmask = mask, previousHostmask = oldMask, realName = realName, isRegistered = reg, avatarUrl = avatar))
                            }
                        }
                    }
                }
                // The record is reset in every case, so the next WHOIS starts empty.
                activeWhois = null
            }
            "JOIN" -> handleJoin(message)
            "PART" -> handlePart(message)
            "KICK" -> handleKick(message)
            "QUIT" -> handleQuit(message)
            "NICK" -> handleNick(message)
            "MODE" -> handleMode(message)
            "353" -> handleNames(message)
            "001" -> handleWelcome(message)
            "CAP" -> handleCap(message)
            "AUTHENTICATE" -> handleAuthenticate(message)
            "903" -> { engine.logSystemMessage("Status", "SASL authentication successful."); engine.send("CAP END") }
            "904", "905" -> { engine.logSystemMessage("Status", "SASL authentication failed."); engine.send("CAP END") }
            "474" -> handleBanError(message)
        }
    }

    private suspend fun handleCap(message: IrcMessage) {
        // Parameter 1 is the CAP subcommand, which follows the target.
        val subCmd = message.parameters.getOrNull(1) ?: return
        when (subCmd) {
            "LS" -> {
                val available = message.parameters.getOrNull(2) ?: ""
                // Matching is a substring test on the whole advertised string.
                val toRequest = listOf("sasl", "multi-prefix", "message-tags", "server-time", "away-notify", "account-notify", "extended-join", "typing")
                    .filter { available.contains(it) && (it != "sasl" || engine.config.useSasl) }
                if (toRequest.isNotEmpty()) engine.send("CAP REQ :${toRequest.joinToString(" ")}")
                else engine.send("CAP END")
            }
            "ACK" -> {
                val caps = message.parameters.getOrNull(2) ?: ""
                // An ACK that includes sasl starts PLAIN authentication, and the later 903, 904 or
                // 905 sends CAP END.
                if (caps.contains("sasl")) engine.send("AUTHENTICATE PLAIN")
                else engine.send("CAP END")
            }
            "NAK" -> engine.send("CAP END")
        }
    }

    private suspend fun handleAuthenticate(message: IrcMessage) {
        val response = message.parameters.firstOrNull() ?: return
        // Only the empty challenge "+" gets an answer. The PLAIN payload is authzid NUL authcid
        // NUL password, with saslUsername used for both names, sent as Base64 with no line breaks.
        if (response == "+") {
            val config = engine.config
            val auth = "${config.saslUsername}\u0000${config.saslUsername}\u0000${config.saslPassword}"
            engine.send("AUTHENTICATE ${Base64.encodeToString(auth.toByteArray(), Base64.NO_WRAP)}")
        }
    }

    private suspend fun handleJoin(message: IrcMessage) {
        val channelRaw = message.parameters.firstOrNull() ?: ""
        val channel = engine.normalizeTarget(channelRaw)
        val nick = message.prefix?.substringBefore("!") ?: ""
        // A prefix of nick!user@host gives user@host, and a prefix without "!" gives an empty
        // string, which skips the store.
        val fullHostmask = message.prefix?.substringAfter("!", "")
        if (!fullHostmask.isNullOrEmpty() && nick.isNotEmpty()) {
            // An existing row gets only its hostmask replaced, and an unknown nick gets a new
            // UserEntity.
            scope.launch { repository?.let { repo -> val existing = repo.getUser(nick, engine.serverId); if (existing != null) repo.insertUser(existing.copy(hostmask = fullHostmask)) else repo.insertUser(UserEntity(nickname = nick, serverId = engine.serverId, hostmask = fullHostmask)) } }
        }
        if (nick.equals(engine.currentNickname, ignoreCase = true)) {
            // On its own join the client marks the channel active, flags it for the first NAMES
            // reply and sends WHO with the raw channel name.
            engine.updateChannelStatus(channel, true); channelsPendingClear.add(channel); engine.send("WHO $channelRaw")
        }
        engine.updateUserInChannel(channel, nick, true)
        engine.logEvent(channelRaw, "$nick joined $channelRaw", engine.joinMode, MessageType.JOIN)
    }

    private suspend fun handlePart(message: IrcMessage) {
        val channelRaw = message.parameters.firstOrNull() ?: ""
        val channel = engine.normalizeTarget(channelRaw)
        val nick = message.prefix?.substringBefore("!") ?: ""
        val reason = message.parameters.getOrNull(1) ?: ""
        // Only the client's own PART marks the channel inactive, but the parting nick is removed
        // from the channel either way.
        if (nick.equals(engine.currentNickname, ignoreCase = true)) engine.updateChannelStatus(channel, false)
        engine.updateUserInChannel(channel, nick, false)
        engine.logEvent(channelRaw, "$nick left $channelRaw ($reason)", engine.partMode, MessageType.PART)
    }

    private suspend fun handleKick(message: IrcMessage) {
        val channelRaw = message.parameters.getOrNull(0) ?: ""
        val channel = engine.normalizeTarget(channelRaw)
        val kickedNick = message.parameters.getOrNull(1) ?: return
        val reason = message.parameters.getOrNull(2) ?: ""
        engine.updateUserInChannel(channel, kickedNick, false)
        engine.logEvent(channelRaw, "$kickedNick was kicked by ${message.prefix?.substringBefore("!")} ($reason)", engine.kickMode, MessageType.KICK)
        // The client's own kick also passes true as the third argument, the same call the 474 ban
        // path makes.
        if (kickedNick.equals(engine.currentNickname, ignoreCase = true)) engine.updateChannelStatus(channel, false, true)
    }

    private suspend fun handleQuit(message: IrcMessage) {
        val nick = message.prefix?.substringBefore("!") ?: ""
        val reason = message.parameters.firstOrNull() ?: ""
        // The client's own QUIT disconnects instead of removing a user from channels.
        if (nick.equals(engine.currentNickname, ignoreCase = true)) engine.disconnect("Quit detected from current user")
        else engine.removeUserGlobally(nick, reason)
    }

    private suspend fun handleNick(message: IrcMessage) {
        val oldNick = message.prefix?.substringBefore("!") ?: ""
        val newNick = message.parameters.firstOrNull() ?: return
        // currentNickname changes before the global rename, so later matches against it use the
        // new nick.
        if (oldNick.equals(engine.currentNickname, ignoreCase = true)) engine.currentNickname = newNick
        engine.renameUserGlobally(oldNick, newNick)
    }

    private suspend fun handleMode(message: IrcMessage) {
        val target = message.parameters.getOrNull(0) ?: return
        val modes = message.parameters.getOrNull(1) ?: ""
        // Mode changes on the client's own nick are only logged, with the mode arguments taken
        // from parameter 2 onward.
        if (target.equals(engine.currentNickname, ignoreCase = true)) {
            engine.logSystemMessage("Status", "User mode changed: $modes ${message.parameters.drop(2).joinToString(" ")}")
            return
        }
        // Targets that are neither the client's own nick nor a channel are ignored.
        if (engine.isChannel(target)) engine.processChannelMode(target, modes, message.parameters.drop(2))
    }

    private suspend fun handleWelcome(message: IrcMessage) {
        val assignedNick = message.parameters.getOrNull(0)
        // Parameter 0 of 001 is the nick the server assigned, which can differ from the configured
        // one, and the configured nick is the fallback.
        engine.currentNickname = assignedNick ?: engine.config.nickname
        engine.connectionStatus = IrcEngine.ConnectionStatus.REGISTERED
        engine.updateChannelStatus("Status", true)
        engine.logSystemMessage("Status", "Successfully registered as ${engine.currentNickname}.")
        // Runs inline before the follow-up is scheduled.
        repository?.resetTemporalUserStates(engine.serverId)
        // The wait is 20000 ms when the host contains that substring, compared without case, and
        // 1000 ms otherwise. It is launched on scope, so handle does not wait for it.
        val delay = if (engine.config.host.contains("chathispano", true)) 20000L else 1000L
        scope.launch { engine.welcomeFollowUp(delay) }
    }

    suspend fun handleCtcp(sender: String, ctcp: String) {
        if (repository == null) return
        when {
            ctcp == "VERSION" -> {
                // Reads the first settings value, and a missing value or missing agent falls back
                // to "IRC Client".
                val settings = repository.settings.firstOrNull()
                engine.send("NOTICE $sender :\u0001VERSION ${settings?.customUserAgent ?: "IRC Client"}\u0001")
            }
            ctcp == "TIME" -> engine.send("NOTICE $sender :\u0001TIME ${Date()}\u0001")
            ctcp == "PING" || ctcp.startsWith("PING ") -> engine.send("NOTICE $sender :\u0001$ctcp\u0001")
        }
    }

    private suspend fun handleBanList(message: IrcMessage) {
        val channel = engine.normalizeTarget(message.parameters.getOrNull(1) ?: "")
        val ban = message.parameters.getOrNull(2) ?: ""
        engine.addBanToCache(channel, ban)
    }

    private fun handleWhoReply(message: IrcMessage) {
        val p = message.parameters
        val rawChannel = p.getOrNull(1) ?: ""
        val channel = engine.normalizeTarget(rawChannel)
        val username = p.getOrNull(2) ?: ""
        val host = p.getOrNull(3) ?: ""
        val server = p.getOrNull(4) ?: ""
        val nick = p.getOrNull(5) ?: ""
        val flags = p.getOrNull(6) ?: ""
        val gecosRaw = p.getOrNull(7) ?: ""
        // The last parameter is "<hopcount> <real name>"; drop the hop count.
        val gecos = if (gecosRaw.contains(" ")) gecosRaw.substringAfter(" ") else gecosRaw
        
        engine.onWhoResult(
            WhoQueryResult(
                serverId = engine.serverId,
                nickname = nick, 
                username = username, 
                host = host, 
                server = server, 
                channel = channel, 
                flags = flags, 
                gecos = gecos
            )
        )
    }

    private suspend fun handleWhoisReply(message: IrcMessage) {
        val p = message.parameters; val target = p.getOrNull(1) ?: ""
        // Parameter 1 is the nick being queried, and a change of nick starts a fresh record.
        if (activeWhois == null || activeWhois?.nickname != target) activeWhois = WhoisData(serverId = engine.serverId, nickname = target)
        activeWhois = when (message.command) {
            "311", "314" -> activeWhois?.copy(username = p.getOrNull(2), host = p.getOrNull(3), realName = p.getOrNull(5))
            "312" -> activeWhois?.copy(server = p.getOrNull(2), serverInfo = p.getOrNull(3))
            "317" -> activeWhois?.copy(idleTime = p.getOrNull(2)?.toIntOrNull(), signOnTime = p.getOrNull(3)?.toLongOrNull())
            "319" -> {
                // Each 319 line is split on spaces and appended, so several 319 lines add up.
                val chans = p.getOrNull(2)?.split(" ")?.map { engine.normalizeTarget(it) } ?: emptyList()
                activeWhois?.copy(channels = (activeWhois?.channels ?: emptyList()) + chans) 
            }
            "301" -> activeWhois?.copy(away = p.getOrNull(2))
            "313" -> activeWhois?.withStatus("IRC OPERATOR (${p.getOrNull(2)})")
            "307", "330" -> activeWhois?.withStatus("REGISTERED / LOGGED IN")
            "320" -> activeWhois?.withStatus("METADATA: ${p.getOrNull(2)}")
            "671" -> activeWhois?.withStatus("SECURE CONNECTION (SSL/TLS)")
            else -> activeWhois
        }
        // 314 updates the record but produces no status line.
        val infoLine = when (message.command) {
            "311" -> "User: ${p.getOrNull(2)}@${p.getOrNull(3)} (${p.getOrNull(5)})"
            "312" -> "Server: ${p.getOrNull(2)} (${p.getOrNull(3)})"
            "317" -> "Idle: ${p.getOrNull(2)}s, Signed on: ${p.getOrNull(3)}"
            "319" -> "Channels: ${p.getOrNull(2)}"
            "301" -> "Away: ${p.getOrNull(2)}"
            "313" -> "Status: IRC OPERATOR (${p.getOrNull(2)})"
            "307", "330" -> "Status: Registered Nick"
            "320" -> "Metadata: ${p.getOrNull(2)}"
            "671" -> "Connection: Secure (SSL/TLS)"
            else -> null
        }
        if (infoLine != null) {
            // Quiet lookups fill the record but print nothing.
            if (!engine.isQuietWhois(target)) engine.logSystemMessage("Status", "WHOIS $target: $infoLine")
        }
    }

    // Each status reply adds to the ones before it, so a 307/330 stays after a later 313, 320 or 671.
    private fun WhoisData.withStatus(s: String) = copy(status = listOfNotNull(status, s).joinToString(", "))

    private suspend fun handleTopic(message: IrcMessage) {
        // TOPIC carries <channel> <topic>, while 332 puts <me> first, so a 332 reads its channel
        // at index 1 and its topic at index 2.
        var offset = if (message.command == "TOPIC") 0 else 1
        val channel = engine.normalizeTarget(message.parameters.getOrNull(offset++) ?: "")
        val topic = message.parameters.getOrNull(offset) ?: ""
        engine.updateChannelTopic(channel, topic)
    }

    private suspend fun handleNames(message: IrcMessage) {
        val rawChannel = message.parameters.getOrNull(2) ?: ""
        val channel = engine.normalizeTarget(rawChannel)
        // 353 parameters are <me> <symbol> <channel> <names>, and a reply with no names list is
        // dropped.
        val usersStr = message.parameters.getOrNull(3) ?: return
        val users = usersStr.split(" ").filter { it.isNotEmpty() }
        val wasPendingClear = channelsPendingClear.contains(channel)
        engine.addChannelUsers(channel, users, wasPendingClear)
        // The flag is removed after the first reply, so later 353 lines in the same burst pass
        // false.
        if (wasPendingClear) channelsPendingClear.remove(channel)
    }

    fun canRequestList(): Boolean {
        // The server gives 20 or fewer rows, and the check returns true for that.
        if (currentListCount <= 20) return true
        // After 25 rows and a 323 at time T, the check returns true only after T+60000 ms. Until a
        // 323 arrives lastListTime is 0, so the elapsed time is very large.
        return System.currentTimeMillis() - lastListTime > 60000L
    }

    private suspend fun handleEndOfMotd() {
        // The whole MOTD is stored as one Status message of type TOPIC, and without a repository
        // it is dropped.
        repository?.insertMessage(
            MessageEntity(
                serverId = engine.serverId, target = "Status", sender = "Server",
                text = motdBuffer.toString(), isSystemMessage = true, type = MessageType.TOPIC
            )
        )
        // Clearing the buffer stops the next MOTD from carrying over this text.
        motdBuffer.setLength(0)
    }

    private suspend fun handleBanError(message: IrcMessage) {
        // 474 parameters are <me> <channel> <reason>.
        val channel = message.parameters.getOrNull(1) ?: return
        val msg = "You are BANNED from channel $channel"
        engine.logSystemMessage("Status", msg)
        engine.logSystemMessage(engine.normalizeTarget(channel), msg)
        engine.updateChannelStatus(engine.normalizeTarget(channel), false, true)
        // Toast is shown on the Main dispatcher because it needs a thread with a Looper.
        scope.launch(Dispatchers.Main) { Toast.makeText(engine.context, msg, Toast.LENGTH_LONG).show() }
        // Sound and vibration happen only when the stored settings have soundOnBan set.
        scope.launch { repository?.settings?.firstOrNull()?.let { settings -> if (settings.soundOnBan) { NotificationHelper.playNotificationSound(engine.context, settings); NotificationHelper.vibrate(engine.context) } } }
    }
}
