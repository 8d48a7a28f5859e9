/*
 * Drives MainActivity under Robolectric against a local IRC server, with IrcPeer connections
 * acting as the other users. Results are checked in the UI, in the repository and in the lines the
 * peers receive. The three scenarios are the channel list's refresh, search, filter, sort and
 * join; the secure private-chat handshake with encrypted traffic; and server notices shown in
 * Status or raised as a dialog.
 */
package com.pritero.ircclient

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import com.pritero.ircclient.core.security.EncryptionManager
import com.pritero.ircclient.data.local.entities.ChannelDiscoveryEntity
import com.pritero.ircclient.data.local.entities.HandshakeStatus
import com.pritero.ircclient.data.local.entities.MessageType
import com.pritero.ircclient.ui.main.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Channel list, secure chat and server notices from MainActivity against ngircd, with IrcPeer as the other side. */
@RunWith(RobolectricTestRunner::class)
class ChannelAndSecureJobsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val ui = JobUi(rule)

    /**
     * Closes every connection after each test, so none carries into the next.
     */
    @After fun disconnect() = ui.vm.disconnectAll()

    /**
     * Returns the top of a text's node in root coordinates; comparing two of them gives their
     * order on screen.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /** Refresh clears and fills channel_discovery from LIST; search, min-users filter, sort by name; apply joins the selected. */
    @Test
    fun channelList() {
        val nick = "mb10n${ui.suffix}"; val a = "#mb10a${ui.suffix}"; val b = "#mb10b${ui.suffix}"; val name = "${nick}s"
        IrcPeer("mb10p${ui.suffix}").use { peer ->
            IrcPeer("mb10q${ui.suffix}").use { peer2 ->
                peer.send("JOIN $a"); peer.send("JOIN $b"); peer.send("TOPIC $b :topic ${ui.suffix}"); peer2.send("JOIN $b"); peer2.await(" 366 ")
                val server = ui.addAndConnect(name, nick)
                // Inserts a stale discovery row for this server, which the refresh must clear; the
                // check is that it no longer shows.
                runBlocking { ui.repo.insertDiscovered(ChannelDiscoveryEntity(serverId = server.id, channelName = "#mbstale${ui.suffix}")) }
                rule.onNodeWithTag("discover_$name").performClick()
                rule.onNodeWithTag("channels_refresh").performClick()
                ui.type("channels_search", ui.suffix)
                ui.until("LIST shown") { ui.shows(a) && ui.shows(b) && !ui.shows("#mbstale${ui.suffix}") }
                val rows = runBlocking { ui.repo.getDiscoveredChannels(server.id).first() }.filter { ui.suffix in it.channelName }
                // Each channel is stored with its user count and topic; a has no topic, so its
                // stored topic is empty.
                assertEquals(setOf(Triple(a, 1, ""), Triple(b, 2, "topic ${ui.suffix}")), rows.map { Triple(it.channelName, it.userCount, it.topic) }.toSet())

                // The default order puts b, with two users, above a.
                assertTrue(top(b) < top(a)) // most users first
                rule.onNodeWithTag("channels_sort").performClick()
                ui.until("sorted by name") { top(a) < top(b) }
                rule.onNodeWithTag("channels_filter").performClick()
                // A minimum of 2 users hides a; clearing the field afterwards brings a back so it
                // can be selected.
                ui.type("channels_min_users", "2")
                ui.until("filtered") { !ui.shows(a) && ui.shows(b) }
                rule.onNodeWithTag("channels_min_users").performTextClearance()

                rule.onNodeWithText(a).performClick()
                rule.onNodeWithText(b).performClick()
                rule.onNodeWithTag("channels_apply").performClick()
                ui.until("both joined") { ui.channel(server.id, a)?.isJoined == true && ui.channel(server.id, b)?.isJoined == true }
                // Counts JOIN lines prefixed with this client's nick, so exactly two joins must
                // reach the peer, one per selected channel.
                ui.until("peer saw both joins") { peer.lines.count { it.startsWith(":$nick!") && it.contains(" JOIN ") } == 2 }
            }
        }
    }

    /** The lock action requests, the peer's key completes the handshake; lines go out and come in encrypted; the lock again ends it. */
    @Test
    fun secureChat() {
        val nick = "mb12n${ui.suffix}"; val name = "${nick}s"; val key = "k3y${ui.suffix}"
        IrcPeer("mb12p${ui.suffix}").use { peer ->
            val server = ui.addAndConnect(name, nick)
            rule.onNodeWithTag("private_$name").performClick()
            ui.type("private_nick", peer.nick)
            rule.onNodeWithTag("dialog_confirm").performClick()
            // A positive lastVisited on the user row is taken as the chat having opened.
            ui.until("chat opened") { (ui.user(server.id, peer.nick)?.lastVisited ?: 0) > 0 }
            rule.onNodeWithTag("secure_toggle").performClick()
            ui.got(peer, "PRIVMSG ${peer.nick} :FENIX_SECURE_REQ")
            ui.until("requested") { ui.user(server.id, peer.nick)?.secureHandshakeStatus == HandshakeStatus.REQUESTED }

            // The peer answers with its key; storing it moves the status to COMPLETED and changes
            // the lock's description.
            peer.send("PRIVMSG $nick :FENIX_SECURE_KEY:$key")
            ui.until("key stored") { ui.user(server.id, peer.nick)?.let { it.encryptionKey == key && it.secureHandshakeStatus == HandshakeStatus.COMPLETED } == true }
            ui.until("lock closed") { rule.onAllNodesWithContentDescription("Secure: COMPLETED").fetchSemanticsNodes().isNotEmpty() }

            ui.type("message_input", "secret ${ui.suffix}")
            rule.onNodeWithTag("send").performClick()
            val sent = ui.got(peer, "PRIVMSG ${peer.nick} :Enc0:")
            // The outgoing line carries the Enc0: prefix, and decrypting the rest with the shared
            // key must give back the typed text.
            assertEquals("secret ${ui.suffix}", EncryptionManager.decrypt(sent.substringAfter(":Enc0:"), key))
            peer.send("PRIVMSG $nick :Enc0:" + EncryptionManager.encrypt("reply ${ui.suffix}", key))
            ui.until("decrypted reply shown") { ui.shows("<${peer.nick}> reply ${ui.suffix}") }
            // The reply is shown decrypted, but the stored texts must not contain it in plain
            // form.
            assertFalse(ui.texts(server.id, peer.nick).any { "reply" in it }) // stored encrypted

            rule.onNodeWithTag("secure_toggle").performClick()
            ui.got(peer, "PRIVMSG ${peer.nick} :FENIX_SECURE_TERM")
            ui.until("key dropped") { ui.user(server.id, peer.nick)?.encryptionKey == null }
        }
    }

    /** A peer under a service nick (ngircd has none); another test may hold the nick for a moment. */
    private fun service(nick: String): IrcPeer {
        // return inside the inline runCatching lambda leaves service with the peer. Up to two
        // failures are swallowed, and a failure on the third attempt propagates.
        repeat(2) { runCatching { return IrcPeer(nick) } }
        return IrcPeer(nick)
    }

    /** MOTD in Status; a NickServ identify request and a Global notice raise the important-notice dialog, whose action identifies. */
    @Test
    fun serverNotices() {
        val nick = "mb20n${ui.suffix}"; val name = "${nick}s"; val password = "pw${ui.suffix}"
        rule.onNodeWithTag("menu_main").performClick()
        rule.onNodeWithText(ui.str(R.string.add_new)).performClick()
        ui.type("server_name", name); ui.type("server_host", "127.0.0.1"); ui.type("server_nick", nick)
        // The SASL password typed here is the one later sent in the identify reply.
        ui.type("sasl_user", nick); ui.type("sasl_password", password)
        rule.onNodeWithTag("server_save").performClick()
        ui.until("server stored") { ui.vm.allServers.value.any { it.name == name } }
        val server = ui.vm.allServers.value.first { it.name == name }
        rule.onNodeWithTag("connect_$name").performClick()
        ui.until("registered") { ui.registered(server.id) }
        rule.onNodeWithTag("status_$name").performClick()
        ui.until("MOTD shown") { ui.shows("Welcome to the local test server.", substring = true) }
        // The MOTD is stored under the "Status" target as a TOPIC message.
        assertTrue(runBlocking { ui.repo.getMessagesForTarget(server.id, "Status").first() }
            .any { it.type == MessageType.TOPIC && it.text.contains("Welcome to the local test server.") })

        service("NickServ").use { ns ->
            ns.send("NOTICE $nick :This nick is registered. Please identify ${ui.suffix}")
            ui.until("identify dialog") { ui.shows("This nick is registered. Please identify ${ui.suffix}") }
            // The dialog's identify action answers NickServ with IDENTIFY and the saved password.
            rule.onNodeWithTag("notice_identify").performClick()
            ui.got(ns, "PRIVMSG NickServ :IDENTIFY $password")
        }
        service("Global").use { global ->
            global.send("NOTICE $nick :Maintenance ${ui.suffix}")
            // The Global notice raises the same dialog, showing both the text and the sender name.
            ui.until("global dialog") { ui.shows("Maintenance ${ui.suffix}") && ui.shows("Global") }
        }
    }
}
