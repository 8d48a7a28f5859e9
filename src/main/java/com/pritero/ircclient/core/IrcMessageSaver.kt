/*
 * Turns incoming PRIVMSG and NOTICE lines into stored message rows, deciding which conversation
 * each belongs to, whether it is filtered, and which side effects follow. save parses the
 * server-time tag once and dispatches by command. The handlers read shared engine state (current
 * nickname, viewed target, channel users and prefixes, ignored phrases) and write users and
 * messages through the repository. Sounds, vibration and file logging are launched as separate
 * coroutines on the given scope, so the handler returns without waiting for them. logEvent is a
 * separate entry point that places event text according to a display mode.
 */
package com.pritero.ircclient.core

import android.util.Log
import com.pritero.ircclient.core.model.IrcMessage
import com.pritero.ircclient.core.utils.LogManager
import com.pritero.ircclient.core.utils.NotificationHelper
import com.pritero.ircclient.data.local.entities.EventDisplayMode
import com.pritero.ircclient.data.local.entities.HandshakeStatus
import com.pritero.ircclient.data.local.entities.MessageEntity
import com.pritero.ircclient.data.local.entities.MessageType
import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.data.local.entities.UserStatus
import com.pritero.ircclient.data.repository.IrcRepository
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * Helper responsible for saving different types of IRC messages to the database.
 */
class IrcMessageSaver(
    private val engine: IrcEngine,
    private val repository: IrcRepository?,
    private val scope: CoroutineScope
) {
    /**
     * Service nicks, matched case-insensitively by isSystemService; replies from them can be
     * rerouted into a channel, and they are exempt from the friends-only private message rule.
     */
    private val systemServices = listOf(
        "NickServ", "ChanServ", "MemoServ", "BotServ", "OperServ", 
        "Global", "InfoServ", "News", "StatServ", "Custodia", "Chan", "Memo"
    )

    /**
     * With no repository nothing happens at all, not even unread counts or sounds. Commands other
     * than PRIVMSG and NOTICE are ignored here.
     */
    suspend fun save(message: IrcMessage) {
        if (repository == null) return
        val serverTime = parseServerTime(message.tags)

        when (message.command) {
            "PRIVMSG" -> handlePrivmsg(message, serverTime)
            "NOTICE" -> handleNotice(message, serverTime)
        }
    }

    private fun isSystemService(sender: String): Boolean {
        if (systemServices.any { it.equals(sender, ignoreCase = true) }) return true
        return false
    }

    private suspend fun handleNotice(message: IrcMessage, serverTime: Long) {
        // A notice without a target is dropped and missing text becomes empty. A missing prefix
        // makes the sender "system", which then counts as a server notice.
        val target = message.parameters.getOrNull(0) ?: return
        val text = message.parameters.getOrNull(1) ?: ""
        val sender = message.prefix?.substringBefore("!") ?: "system"

        // The lowercased text is checked against the cached ignored phrases before anything is
        // counted or stored.
        if (engine.ignoredPhrasesCache.value.contains(text.lowercase())) {
            return
        }

        // A dot in the sender marks a server name rather than a nick. Such senders and the listed
        // pseudo-senders all go to the Status window.
        val isServerNotice = sender.contains(".") || sender == "system" || sender == "Auth" || sender == "*"

        // Notices sent to our own nick are filed under the sender's name, like a private query.
        // Anything else goes to the normalized target.
        var finalTarget = when {
            isServerNotice -> "Status"
            target.equals(engine.currentNickname, ignoreCase = true) -> sender
            else -> engine.normalizeTarget(target)
        }

        if (!isServerNotice) {
            // Only NickServ notices that mention identifying or the Spanish word for password, and
            // every Global notice, are raised as important. The text is still stored below.
            if (sender.equals("NickServ", ignoreCase = true) && (text.contains("identify", ignoreCase = true) || text.contains("contraseña", ignoreCase = true))) {
                engine.onImportantNotice(sender, text)
            } else if (sender.equals("Global", ignoreCase = true)) {
                engine.onImportantNotice(sender, text)
            }

            // A service reply filed under the service's name moves into the channel being viewed
            // when the service name contains "Chan", is Custodia, or the text names that channel.
            // Otherwise it moves into the first joined channel named in the text. For example, a
            // ChanServ notice while viewing #help goes to #help. If nothing matches, it stays with
            // the service.
            if (isSystemService(sender) && finalTarget == sender) {
                val currentChannel = engine.currentlyViewingTarget
                if (currentChannel != null && currentChannel.startsWith("#") && (sender.contains("Chan", ignoreCase = true) || sender.equals("Custodia", ignoreCase = true) || text.contains(currentChannel, ignoreCase = true))) {
                    finalTarget = engine.normalizeTarget(currentChannel)
                } else {
                    val channels = engine.channelUsers.value.keys
                    for (ch in channels) {
                        if (text.contains(ch, ignoreCase = true)) {
                            finalTarget = ch
                            break
                        }
                    }
                }
            } else if (finalTarget == sender) {
                // A notice from an ordinary nick is shown in the channel being viewed when that
                // nick is listed among its users. The Status window is excluded from this.
                val currentChannel = engine.currentlyViewingTarget
                if (currentChannel != null && currentChannel != "Status") {
                    val users = engine.channelUsers.value[engine.normalizeTarget(currentChannel)]
                    if (users != null && users.any { it.equals(sender, ignoreCase = true) }) {
                        finalTarget = engine.normalizeTarget(currentChannel)
                    }
                }
            }
        }

        // Counted before the write for every notice that was not ignored, server notices to Status
        // included.
        engine.incrementUnreadCount(finalTarget)

        if (repository != null) {
            repository.insertMessage(MessageEntity(serverId = engine.serverId, target = finalTarget, sender = sender, text = text, timestamp = serverTime, type = MessageType.NOTICE, isModifiedByScript = message.isModifiedByScript))
        }
        
        // Settings are read once inside the coroutine. A missing settings row means no sound.
        scope.launch {
            val settings = repository?.settings?.firstOrNull()
            if (settings?.soundOnNotice == true) {
                NotificationHelper.playNotificationSound(engine.context, settings)
            }
        }
    }

    private suspend fun handlePrivmsg(message: IrcMessage, serverTime: Long) {
        val target = message.parameters.getOrNull(0) ?: return
        val rawText = message.parameters.getOrNull(1) ?: ""
        var text = rawText
        val sender = message.prefix?.substringBefore("!") ?: "system"
        // The hostmask is the text after "!" in the prefix, so "nick!user@host" gives "user@host".
        // It is empty when there is no "!" and null only when there is no prefix.
        val hostmask = message.prefix?.substringAfter("!", "")

        if (engine.ignoredPhrasesCache.value.contains(text.lowercase())) {
            Log.i("IrcMessageSaver", "Message from $sender ignored by exact phrase match (cached)")
            return
        }

        // Lines from IP_lookup, and lines from our own nick containing "mode", are written to
        // Status as system text and never stored as chat.
        if (sender == "IP_lookup" || (sender.equals(engine.currentNickname, ignoreCase = true) && text.contains("mode", ignoreCase = true))) {
            engine.logSystemMessage("Status", "[$sender] $text")
            return
        }

        if (!hostmask.isNullOrEmpty()) {
            // Written before the rest of the line is handled: a late copy of the whole row would undo
            // the handshake, key and unread changes made below.
            val existingUser = repository?.getUser(sender, engine.serverId)
            if (existingUser != null) {
                repository?.insertUser(existingUser.copy(hostmask = hostmask))
            } else {
                if (repository != null) repository.insertUser(UserEntity(nickname = sender, serverId = engine.serverId, hostmask = hostmask))
            }
        }

        val isCh = engine.isChannel(target)
        var userPrefix: String? = null
        var isAdmin = false

        if (isCh) {
            // Prefixes are looked up with the sender's exact case. Only @, & and ~ count as admin,
            // so users with other prefixes can still be filtered.
            val prefixes = engine.userPrefixes.value[engine.normalizeTarget(target)] ?: emptyMap()
            userPrefix = prefixes[sender]
            isAdmin = userPrefix == "@" || userPrefix == "&" || userPrefix == "~"
        }

        // A filtered message is still stored, flagged isIgnored. It is left out of unread counts,
        // CTCP replies, file logs and sounds.
        var isShadowBanned = false 

        // Channel operators are never filtered; otherwise any nick or host status marks the message as filtered
        if (!isAdmin && repository != null) {
            val filterInfo = repository.getUserFilterStatus(engine.serverId, sender, hostmask)
            if (filterInfo != null) {
                isShadowBanned = filterInfo.first != UserStatus.NONE || filterInfo.second != UserStatus.NONE
            }
        }

        // A private message is addressed to our nick, so it is filed under the sender.
        val isMe = target.equals(engine.currentNickname, ignoreCase = true)
        var finalTarget = when {
            isMe -> sender
            else -> engine.normalizeTarget(target)
        }

        // Messages for a recently closed target are dropped before any counting or storage.
        if (engine.isTargetRecentlyClosed(finalTarget)) return

        // In friends-only mode, a private message is dropped unless the sender is a service, a
        // friend or already filtered. A dropped message is answered with the auto-response only
        // when that text is set. Filtered senders pass through and are stored as ignored.
        val isFriend = repository?.getUser(sender, engine.serverId)?.isFriend ?: false
        if (isMe) {
            val settings = repository?.settings?.firstOrNull()
            if (settings?.allowPrivateOnlyFromFriends == true) {
                if (!isSystemService(sender) && !isFriend && !isShadowBanned) {
                    if (settings.autoResponseForBlockedPv.isNotEmpty()) engine.send("PRIVMSG $sender :${settings.autoResponseForBlockedPv}")
                    return 
                }
            }
        }

        // Our own nick as sender is dropped only here, after the hostmask write and the
        // friends-only check have run.
        if (sender.equals(engine.currentNickname, ignoreCase = true)) return

        // Same channel rerouting as for service notices.
        if (isMe && isSystemService(sender)) {
            val currentChannel = engine.currentlyViewingTarget
            if (currentChannel != null && currentChannel.startsWith("#") && (sender.contains("Chan", ignoreCase = true) || sender.equals("Custodia", ignoreCase = true) || text.contains(currentChannel, ignoreCase = true))) {
                finalTarget = engine.normalizeTarget(currentChannel)
            } else {
                val channels = engine.channelUsers.value.keys
                for (ch in channels) {
                    if (text.contains(ch, ignoreCase = true)) {
                        finalTarget = ch
                        break
                    }
                }
            }
        }

        // Handshake control lines are consumed here and never stored as messages. A request marks
        // the user RECEIVED, creating the user row if needed.
        if (text == "FENIX_SECURE_REQ") {
            val existingUser = repository?.getUser(sender, engine.serverId)
            if (existingUser == null) {
                repository?.insertUser(UserEntity(nickname = sender, serverId = engine.serverId, secureHandshakeStatus = HandshakeStatus.RECEIVED))
            } else {
                repository?.insertUser(existingUser.copy(secureHandshakeStatus = HandshakeStatus.RECEIVED))
            }
            engine.logToStatus("Secure chat request received from $sender.")
            engine.logSystemMessage(sender, "Secure chat request received. Tap the lock icon to accept.")
            return
        }

        // Termination clears key and status only for a known user. For an unknown sender, only the
        // status line is written.
        if (text == "FENIX_SECURE_TERM") {
            val existingUser = repository?.getUser(sender, engine.serverId)
            if (existingUser != null) {
                repository?.insertUser(existingUser.copy(encryptionKey = null, secureHandshakeStatus = HandshakeStatus.NONE))
            }
            engine.logToStatus("Secure chat with $sender terminated by peer.")
            return
        }

        if (text.startsWith("FENIX_SECURE_KEY:")) {
            // The key is everything after the marker, trimmed. It is stored with status COMPLETED,
            // creating the user if needed.
            val key = text.removePrefix("FENIX_SECURE_KEY:").trim()
            val existingUser = repository?.getUser(sender, engine.serverId)
            if (existingUser == null) {
                repository?.insertUser(UserEntity(nickname = sender, serverId = engine.serverId, encryptionKey = key, secureHandshakeStatus = HandshakeStatus.COMPLETED))
            } else {
                repository?.insertUser(existingUser.copy(encryptionKey = key, secureHandshakeStatus = HandshakeStatus.COMPLETED))
            }
            engine.logToStatus("Secure chat established with $sender.")
            engine.logSystemMessage(sender, "Secure chat established. Messages are now E2EE encrypted.")
            return 
        }

        if (text.startsWith("[FSR:", ignoreCase = true) && text.endsWith("]")) {
            // Legacy FSR markers get no special handling and are stored as plain text
        }
        
        val currentMsgPrefix = text.take(5)
        // A marker is three letters, a digit and a colon ("Enc0:", "Med1:"); other text starting
        // with these letters is plain.
        val isMarker = currentMsgPrefix.length == 5 && currentMsgPrefix[3].isDigit() && currentMsgPrefix[4] == ':'
        val isCurrentMsgE2ee = isMarker && currentMsgPrefix.startsWith("Enc")
        val isCurrentMsgMedia = isMarker && currentMsgPrefix.startsWith("Med")
        
        Log.d("IrcMessageSaver", "Incoming: $text | Prefix: $currentMsgPrefix | isEnc: $isCurrentMsgE2ee | isMed: $isCurrentMsgMedia")
        
        // The marker is stripped only from the working text, so "Enc1:abc" becomes "abc". The
        // stored rows below are built from rawText.
        text = if (isCurrentMsgE2ee || isCurrentMsgMedia) text.substring(5) else text

        // Raised before the CTCP check, so a CTCP request other than ACTION also counts as unread
        // even though it is not stored.
        if (!isShadowBanned) engine.incrementUnreadCount(finalTarget)
        val isCtcp = text.startsWith("\u0001") && text.endsWith("\u0001")
        
        if (isCtcp) {
            val content = text.substring(1, text.length - 1)
            if (content.startsWith("ACTION ")) {
                if (repository != null) {
                    val originalText = if (isCurrentMsgE2ee || isCurrentMsgMedia) rawText.substring(0, 5) + content.substring(7) else content.substring(7)
                    repository.insertMessage(MessageEntity(serverId = engine.serverId, target = finalTarget, sender = sender, text = originalText, timestamp = serverTime, type = MessageType.ACTION, isModifiedByScript = message.isModifiedByScript, isEncrypted = isCurrentMsgE2ee, isIgnored = isShadowBanned))
                }
                return
            }
            // Other CTCP requests go to the engine only for unfiltered senders and are never
            // stored.
            if (!isShadowBanned) engine.handleCtcp(sender, content)
            return
        }
        
        if (repository != null) {
            // Plain lines keep their marker in the stored text. isEncrypted records whether it was
            // an Enc marker.
            repository.insertMessage(MessageEntity(serverId = engine.serverId, target = finalTarget, sender = sender, text = rawText, timestamp = serverTime, type = MessageType.TEXT, isModifiedByScript = message.isModifiedByScript, isEncrypted = isCurrentMsgE2ee, isIgnored = isShadowBanned))
        }

        if (!isShadowBanned) {
            scope.launch {
                val settings = repository?.settings?.firstOrNull() ?: return@launch
                // The channel row is looked up by finalTarget, so a private query is logged to
                // file only if a channel row exists under the sender's nick.
                val channelEntity = repository?.getChannel(engine.serverId, finalTarget)
                if (channelEntity?.saveLog == true) LogManager.writeLog(engine.context, engine.config.host, finalTarget, sender, rawText, settings)
            }
        }
        
        // Private messages use the private-message sound setting. Channel lines containing our
        // nick anywhere, case-insensitively, use the mention setting and also vibrate.
        if (!isShadowBanned) {
            if (isMe) {
                scope.launch {
                    val settings = repository?.settings?.firstOrNull()
                    if (settings?.soundOnPrivateMessage == true) NotificationHelper.playNotificationSound(engine.context, settings)
                }
            } else if (isCh && rawText.contains(engine.currentNickname, ignoreCase = true)) {
                scope.launch {
                    val settings = repository?.settings?.firstOrNull()
                    if (settings?.soundOnMention == true) {
                        NotificationHelper.playNotificationSound(engine.context, settings)
                        NotificationHelper.vibrate(engine.context)
                    }
                }
            }
        }
    }

    /**
     * The server-time tag is tried first with milliseconds, then without. A value with no
     * fractional seconds makes the first parse throw and is read by the second. A missing tag, a
     * second failure or a null result falls back to the local clock.
     */
    private fun parseServerTime(tags: Map<String, String>): Long {
        val timeStr = tags["time"] ?: return System.currentTimeMillis()
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            sdf.parse(timeStr)?.time ?: System.currentTimeMillis()
        } catch (e: Exception) {
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
                sdf.parse(timeStr)?.time ?: System.currentTimeMillis()
            } catch (e2: Exception) { System.currentTimeMillis() }
        }
    }

    suspend fun logEvent(channel: String?, text: String, mode: EventDisplayMode, type: MessageType) {
        // IGNORE drops the event. ROOM stores it in the normalized channel only when the engine
        // shows events in rooms and a channel is given; otherwise the event is dropped rather than
        // sent to Status. Every other mode goes to Status.
        if (mode == EventDisplayMode.IGNORE) return
        val target = when (mode) {
            EventDisplayMode.ROOM -> {
                if (!engine.showEventsInRoom || channel == null) return@logEvent
                engine.normalizeTarget(channel)
            }
            else -> "Status"
        }
        // Status is never treated as closed. No timestamp is passed to the row, so the entity's
        // default is used.
        if (target != "Status" && engine.isTargetRecentlyClosed(target)) return
        engine.incrementUnreadCount(target)
        repository?.insertMessage(MessageEntity(serverId = engine.serverId, target = target, sender = "System", text = text, type = type, isSystemMessage = true))
    }
}
