/*
 * Feeds raw IRC lines into a FakeIrcRig with the nick trme, reads back stored rows through its
 * repository, and reads outgoing lines with next or await. Each test seeds the repository with
 * ignored phrases, users, scripts or settings around the call to register. It then waits with
 * awaitRule until stored state reaches the expected shape before asserting. ChatsViewModel is
 * built on the same rig where a test needs the form getMessages returns, because encrypted and
 * media lines are stored differently from how they are shown.
 */
package com.pritero.ircclient

import com.pritero.ircclient.core.security.EncryptionManager
import com.pritero.ircclient.data.local.entities.HandshakeStatus
import com.pritero.ircclient.data.local.entities.IgnoredPhraseEntity
import com.pritero.ircclient.data.local.entities.MessageType
import com.pritero.ircclient.data.local.entities.ScriptEntity
import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.data.local.entities.UserStatus
import com.pritero.ircclient.ui.chats.ChatsViewModel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** IrcMessageSaver's routing and filters, secure chat and media lines, and outgoing script/WAIT rules. */
@RunWith(RobolectricTestRunner::class)
class MessageRulesTest {
    /**
     * Reads this rig's server's user row, wrapped in runBlocking so that assertions can call it
     * directly.
     */
    private fun FakeIrcRig.user(nick: String) = runBlocking { repo.getUser(nick, serverId) }

    @Test
    fun routingOfRoomPrivateStatusAndCtcp() = FakeIrcRig("trme").use { r ->
        runBlocking {
            // A mixed-case phrase with no server id, and one tied to a different server id.
            r.repo.insertIgnoredPhrase(IgnoredPhraseEntity(phrase = "Spam Phrase"))
            r.repo.insertIgnoredPhrase(IgnoredPhraseEntity(phrase = "other server", serverId = r.serverId + 1))
        }
        val e = r.register()
        // The cache holds the phrase lower-cased and leaves out the other server's phrase, so
        // "Spam Phrase" becomes "spam phrase".
        awaitRule("phrases") { e.ignoredPhrasesCache.value == setOf("spam phrase") }
        // Our JOIN and NAMES, a line to #TR in upper case, a CTCP ACTION, the ignored phrase in
        // other case, the other server's phrase, and a private line with a server-time tag.
        r.say(":trme!u@h JOIN #tr", ":srv 353 trme = #tr :@trme trbob", ":trbob!b@h.ex PRIVMSG #TR :hello room",
            ":trbob!b@h.ex PRIVMSG #tr :\u0001ACTION waves\u0001", ":trbob!b@h.ex PRIVMSG #tr :spam PHRASE",
            ":trbob!b@h.ex PRIVMSG #tr :other server",
            "@time=2024-01-02T03:04:05.000Z :trbob!b@h.ex PRIVMSG trme :private one")
        awaitRule("pm") { r.msgs("trbob").isNotEmpty() }
        val room = r.msgs("#tr").filter { it.sender == "trbob" }.sortedBy { it.id }
        // #TR is stored under #tr, the ACTION keeps only its text, the ignored-phrase line is not
        // stored at all, and the other server's phrase passes as plain text.
        assertEquals(listOf("hello room" to MessageType.TEXT, "waves" to MessageType.ACTION, "other server" to MessageType.TEXT),
            room.map { it.text to it.type })
        val pm = r.msgs("trbob").single()
        // The timestamp comes from the @time tag: 1704164645000 is that instant in epoch
        // milliseconds, not the time of arrival.
        assertEquals("private one" to 1704164645000L, pm.text to pm.timestamp)
        // The private line counts as unread because no chat was being viewed.
        assertEquals(1, r.user("trbob")!!.unreadCount)
        e.currentlyViewingTarget = "trbob"
        r.say("@time=2024-01-02T03:04:05Z :trbob!b@h.ex PRIVMSG trme :private two", ":trbob!b@h.ex PRIVMSG trme :\u0001PING 42\u0001")
        // A CTCP PING is answered with a NOTICE that echoes its argument, 42.
        assertEquals("NOTICE trbob :\u0001PING 42\u0001", r.await("NOTICE"))
        assertEquals(2, r.msgs("trbob").size) // the CTCP request itself is not stored
        assertEquals(1704164645000L, r.msgs("trbob").first().timestamp)
        assertEquals(1, r.user("trbob")!!.unreadCount) // not counted while the chat is open

        // NOTICEs: server -> Status; ChanServ naming a channel -> that channel; a room member's notice -> the room
        // being viewed.
        e.currentlyViewingTarget = null
        r.say(":irc.local NOTICE * :*** Looking up your hostname", ":ChanServ!s@services NOTICE trme :[#tr] Welcome to the room")
        // The [#tr] prefix routes ChanServ's notice to #tr even though nothing is being viewed.
        awaitRule("chanserv") { r.msgs("#tr").any { it.sender == "ChanServ" && it.text == "[#tr] Welcome to the room" } }
        e.currentlyViewingTarget = "#tr"
        r.say(":trbob!b@h.ex NOTICE trme :psst")
        awaitRule("room notice") { r.msgs("#tr").any { it.text == "psst" && it.type == MessageType.NOTICE } }
        // The server notice addressed to * goes to Status as a NOTICE.
        assertTrue(r.msgs("Status").any { it.text == "*** Looking up your hostname" && it.type == MessageType.NOTICE })
    }

    @Test
    fun ignoreAndSilenceFilters() = FakeIrcRig("trme").use { r ->
        r.register()
        runBlocking {
            r.repo.insertUser(UserEntity(nickname = "trign", serverId = r.serverId, hostmask = "i@bad.host", ignoreStatus = UserStatus.TEMPORAL))
            r.repo.insertUser(UserEntity(nickname = "trsil", serverId = r.serverId, silenceStatus = UserStatus.DEFINITIVE))
        }
        // TrIgn differs from the stored nick only in case, and trclone shares only the hostmask.
        // Both are filtered below, so matching ignores nick case and also goes by host.
        r.say(":TrIgn!i@bad.host PRIVMSG #tr :from ignored", ":trclone!i@bad.host PRIVMSG #tr :from clone",
            ":trsil!s@ok.host PRIVMSG #tr :from silenced", ":trsil!s@ok.host PRIVMSG trme :\u0001PING 1\u0001",
            ":trok!o@ok.host PRIVMSG trme :\u0001PING 2\u0001", ":trok!o@ok.host PRIVMSG #tr :plain")
        // Only trok's PING gets a reply; trsil's is dropped.
        assertEquals("NOTICE trok :\u0001PING 2\u0001", r.await("NOTICE")) // filtered users get no CTCP reply
        awaitRule("plain") { r.msgs("#tr").any { it.text == "plain" } }
        // Filtered lines are still stored and flagged isIgnored, unlike lines that match an
        // ignored phrase.
        assertEquals(mapOf("from ignored" to true, "from clone" to true, "from silenced" to true, "plain" to false),
            r.msgs("#tr").associate { it.text to it.isIgnored })
        assertEquals(1, runBlocking { r.repo.getChannel(r.serverId, "#tr") }!!.unreadCount) // filtered lines are not counted
        // A channel operator's lines are never filtered; our own op status exempts nobody.
        r.say(":trme!u@h JOIN #tr", ":srv 353 trme = #tr :@trme trign @trsil",
            ":trign!i@bad.host PRIVMSG #tr :to an op", ":trsil!s@ok.host PRIVMSG #tr :from an op")
        awaitRule("op lines") { r.msgs("#tr").any { it.text == "from an op" } }
        assertEquals(mapOf("to an op" to true, "from an op" to false),
            r.msgs("#tr").filter { it.text.endsWith(" an op") }.associate { it.text to it.isIgnored })
    }

    @Test
    fun privatesOnlyFromFriendsLetServicesAndRoomsThrough() = FakeIrcRig("trme").use { r ->
        runBlocking {
            // The settings flow emits null until it loads, so the first non-null value is copied
            // with the friends-only flag set before register.
            val s = r.repo.settings.filterNotNull().first()
            r.repo.updateSettings(s.copy(allowPrivateOnlyFromFriends = true))
        }
        r.register()
        r.say(":NickServ!n@services PRIVMSG trme :svc note", ":trstranger!s@h PRIVMSG #tr :in room")
        awaitRule("room line") { r.msgs("#tr").any { it.text == "in room" } }
        // Despite the flag, NickServ's private line is stored under its nick, and a stranger's
        // channel line still reaches #tr.
        assertEquals("svc note", r.msgs("NickServ").single().text)
    }

    @Test
    fun secureHandshakeAndDecrypt() = FakeIrcRig("trme").use { r ->
        val vm = ChatsViewModel(r.app, r.repo, r.manager)
        r.register()
        // FENIX_SECURE_REQ sets the peer's handshake status to RECEIVED and adds a system message
        // to its chat.
        r.say(":trpeer!p@h PRIVMSG trme :FENIX_SECURE_REQ")
        awaitRule("request") { r.user("trpeer")?.secureHandshakeStatus == HandshakeStatus.RECEIVED }
        awaitRule("request shown") { r.msgs("trpeer").any { it.isSystemMessage && it.text.startsWith("Secure chat request received") } }
        r.say(":trpeer!p@h PRIVMSG trme :FENIX_SECURE_KEY: k3y ")
        // The key line has spaces around k3y, and the stored key is the trimmed "k3y"; receiving
        // it also marks the handshake COMPLETED.
        awaitRule("key") { r.user("trpeer")?.encryptionKey == "k3y" }
        assertEquals(HandshakeStatus.COMPLETED, r.user("trpeer")!!.secureHandshakeStatus)
        // Two Enc0 lines, one sealed with the stored key and one with a different key.
        r.say(":trpeer!p@h PRIVMSG trme :Enc0:" + EncryptionManager.encrypt("secret hi", "k3y"),
            ":trpeer!p@h PRIVMSG trme :Enc0:" + EncryptionManager.encrypt("other key", "nope"))
        awaitRule("encrypted lines") { r.msgs("trpeer").count { it.isEncrypted } == 2 }
        assertTrue(r.msgs("trpeer").none { it.text.contains("secret hi") }) // stored as received
        // The view model decrypts for display: sorted by id, the first line reads as the plain
        // text and the second is left as it came.
        val shown = runBlocking { vm.getMessages(r.serverId, "trpeer").first() }.filter { it.isEncrypted }.sortedBy { it.id }
        assertEquals("secret hi", shown[0].text)
        assertTrue(shown[1].text.startsWith("Enc0:")) // a line that does not decrypt is kept as is
        // FENIX_SECURE_TERM resets the status to NONE, clears the key and writes a note to Status.
        r.say(":trpeer!p@h PRIVMSG trme :FENIX_SECURE_TERM")
        awaitRule("terminated") { r.user("trpeer")?.secureHandshakeStatus == HandshakeStatus.NONE }
        assertNull(r.user("trpeer")!!.encryptionKey)
        assertTrue(r.msgs("Status").any { it.text == "Secure chat with trpeer terminated by peer." })
    }

    @Test
    fun mediaLinesPlainAndEncrypted() = FakeIrcRig("trme").use { r ->
        val vm = ChatsViewModel(r.app, r.repo, r.manager)
        // trenc has the key mk before register, so its Enc lines decrypt.
        runBlocking { r.repo.insertUser(UserEntity(nickname = "trenc", serverId = r.serverId, encryptionKey = "mk")) }
        r.register()
        r.say(":trmed!a@h PRIVMSG trme :Med", // shorter than a marker: plain text
            ":trmed!a@h PRIVMSG trme :Med1:[MEDIA:SHAPE:s.bin]",
            ":trenc!e@h PRIVMSG trme :Enc1:" + EncryptionManager.encrypt("[MEDIA:IMAGE:e.png]", "mk"),
            ":trenc!e@h PRIVMSG trme :Enc2:" + EncryptionManager.encrypt("[MEDIA:VOICE:e.ogg]", "mk"))
        awaitRule("media lines") { r.msgs("trmed").size == 2 && r.msgs("trenc").size == 2 }
        // The two base addresses selected by the digit after Med or Enc, 1 for the first and 2 for
        // the second.
        val (catbox, litterbox) = "https://files.catbox.moe" to "https://litterbox.catbox.moe"
        val (short, plain) = runBlocking { vm.getMessages(r.serverId, "trmed").first() }.sortedBy { it.id } // an unknown kind is a file
        assertEquals(MessageType.TEXT to "Med", short.type to short.text)
        // SHAPE is not a known kind, so the line becomes FILE, with s.bin appended to the Med1
        // base.
        assertEquals(MessageType.FILE to "$catbox/s.bin", plain.type to plain.mediaUri)
        val enc = runBlocking { vm.getMessages(r.serverId, "trenc").first() }.sortedBy { it.id }
        // Inside Enc lines the same digit rule holds: Enc1 puts e.png on the first base and Enc2
        // puts e.ogg on the second.
        assertEquals(listOf(MessageType.IMAGE to "$catbox/e.png", MessageType.VOICE to "$litterbox/e.ogg"),
            enc.map { it.type to it.mediaUri })
    }

    @Test
    fun outgoingScriptsAndWaitLines() = FakeIrcRig("trme").use { r ->
        runBlocking {
            // "\\n" is a literal backslash-n that separates the steps of one rule, and the real
            // newline starts the next rule. /Hi expands to two PRIVMSGs with WAIT:400 between
            // them, where %T becomes the target and %N our nick. /drop has an empty replacement.
            r.repo.insertScript(ScriptEntity(name = "greet", content = "OUT: /Hi -> PRIVMSG %T :Hello %N!\\nWAIT:400\\nPRIVMSG %T :again\nOUT: /drop ->"))
        }
        val e = r.register()
        // /drop returning null from onOutgoingMessage is the sign that the scripts have been
        // loaded.
        awaitRule("scripts loaded") { e.sniffer.onOutgoingMessage("/drop", "#tr", "trme") == null }
        // /hI in a different case still matches the /Hi rule.
        e.send("/hI", "#tr")
        assertEquals("PRIVMSG #tr :Hello trme!", r.next())
        val t0 = System.currentTimeMillis()
        assertEquals("PRIVMSG #tr :again", r.next())
        // 350 is the 400 ms WAIT less 50 ms of slack for timing.
        assertTrue(System.currentTimeMillis() - t0 >= 350)
        e.send("/drop", "#tr") // empty replacement: nothing sent
        e.send("/zzz") // unknown command without a target: dropped
        e.send("/mode #tr +m", "#tr") // known command: sent raw without the slash
        e.send("PRIVMSG #tr :x\nWAIT:zz\nPRIVMSG #tr :y", "#tr") // a bad WAIT value waits 1000 ms
        // The next line read is the mode command, so nothing was sent for /drop or /zzz.
        assertEquals("mode #tr +m", r.next())
        assertEquals("PRIVMSG #tr :x", r.next())
        val t1 = System.currentTimeMillis()
        assertEquals("PRIVMSG #tr :y", r.next())
        // 950 is the 1000 ms fallback less the same 50 ms of slack; the real newlines in a raw
        // send split it into lines.
        assertTrue(System.currentTimeMillis() - t1 >= 950)
    }
}
