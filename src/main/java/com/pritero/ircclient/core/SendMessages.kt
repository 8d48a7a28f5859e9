/*
 * Sends outgoing text for an IrcEngine, first passing it through the sniffer unless skipSniffer is
 * set. Multi-line text is split and each non-blank line handed to send, with WAIT lines pausing
 * between them. Single-line text has escaped control codes made real, then goes out as a raw
 * protocol line on the IO dispatcher, or as a PRIVMSG when it starts with a slash but names no
 * listed command.
 */
package com.pritero.ircclient.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun IrcEngine.sendMessages(skipSniffer: Boolean, raw: String, target: String?) {
    val message = if (skipSniffer) raw else {
        // A null from the sniffer drops the message; its currentlyViewingTarget fallback is used
        // only here, so target may stay null below.
        sniffer.onOutgoingMessage(raw, target ?: currentlyViewingTarget, currentNickname) ?: return
    }
    if (message.contains("\n")) {
        for (line in message.split("\n")) {
            val trimmed = line.trim()
            if (trimmed.isEmpty()) continue
            // "WAIT:<ms>" lines pause before the next line is sent
            if (trimmed.startsWith("WAIT:", ignoreCase = true)) {
                // The text is trimmed first, so "WAIT:250" waits 250 ms, while "WAIT: 250" or
                // "WAIT:x" fails to parse and waits 1000 ms.
                val ms = trimmed.substring(5).toLongOrNull() ?: 1000L
                delay(ms)
            } else {
                // skipSniffer is set so lines already seen by the sniffer are not sniffed again.
                send(trimmed, target, skipSniffer = true)
            }
        }
    } else {
        // Turn literal escape sequences into IRC formatting control characters
        val processedMessage = message
            .replace("\\u0003", "\u0003")
            .replace("\\u0002", "\u0002")
            .replace("\\u001f", "\u001f")
            .replace("\\u001d", "\u001d")
            .replace("\\u000f", "\u000f")
            .replace("\\u0016", "\u0016")

        if (processedMessage.startsWith("/")) {
            val cmd = processedMessage.substring(1)
            // "/join #a" gives cmd "join #a" and firstTerm "JOIN"; cmd keeps its case when
            // written, and a bare "/" yields "".
            val firstTerm = cmd.split(" ").firstOrNull()?.uppercase() ?: ""

            val knownCommands = listOf(
                "ADMIN", "AWAY", "BAN", "CAP", "CHGHOST", "CHGIDENT", "CHGNAME", "CLOSE", "CONNECT",
                "DIE", "ENC", "ERROR", "FRIEND", "GLIST", "GNOTICE", "GOPER", "GROUTE", "HELP", "IGNORE",
                "INFO", "INVITE", "ISON", "JOIN", "KICK", "KICKBAN", "KILL", "LINKS", "LIST", "LUSERS",
                "MAP", "ME", "MODE", "MONITOR", "MOTD", "MSG", "NAMES", "NICK", "NOTICE", "NOTIFY",
                "OPER", "PART", "PASS", "PING", "PONG", "PRIVMSG", "PROTOCTL", "QUERY", "QUIT", "REHASH",
                "RESTART", "RULES", "SAJOIN", "SAKICK", "SAMODE", "SANICK", "SAPART", "SERVLIST", "SILENCE",
                "SQUERY", "SQUIT", "STATS", "SUMMON", "TIME", "TOPIC", "TRACE", "UNBAN", "UNFRIEND",
                "UNIGNORE", "UNSILENCE", "USER", "USERHOST", "USERS", "VERSION", "WALLOPS", "WATCH",
                "WHO", "WHOIS", "WHOWAS", "ZLIST"
            )

            if (knownCommands.contains(firstTerm)) {
                withContext(Dispatchers.IO) {
                    try {
                        writer?.write("$cmd\r\n")
                        writer?.flush()
                    } catch (e: Exception) {}
                }
            } else {
                // An unlisted command such as "/shrug" goes out as "PRIVMSG #c :/shrug", slash
                // kept; with no target it is dropped.
                if (target != null) {
                    send("PRIVMSG $target :$processedMessage")
                }
            }
        } else {
            // Text without a slash is written as a raw protocol line, not wrapped in PRIVMSG.
            withContext(Dispatchers.IO) {
                try {
                    writer?.write("$processedMessage\r\n")
                    writer?.flush()
                } catch (e: Exception) {}
            }
        }
    }
}
