package com.pritero.ircclient

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.data.local.entities.UserStatus
import com.pritero.ircclient.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectionJobsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val ui = JobUi(rule)

    @After fun disconnect() = ui.vm.disconnectAll()

    /**
     * Add a server, connect (CAP, registration, temporal ignores reset), join a room, disconnect, connect
     * recents (the room joined before is joined again), exit.
     */
    @Test
    fun serversAndConnection() {
        val nick = "ca2n${ui.suffix}"; val chan = "#ca2${ui.suffix}"; val name = "ca2s${ui.suffix}"
        // The peer joins first, so the channel exists before the app connects.
        IrcPeer("ca2p${ui.suffix}").use { peer ->
            peer.send("JOIN $chan"); peer.await(" 366 ")
            val server = ui.addServer(name, nick)
            // A user stored before connecting with a temporal ignore and a definitive silence;
            // connecting must reset only the temporal one.
            runBlocking { ui.repo.insertUser(UserEntity("ca2x${ui.suffix}", server.id, ignoreStatus = UserStatus.TEMPORAL, silenceStatus = UserStatus.DEFINITIVE)) }
            rule.onNodeWithTag("connect_$name").performClick()
            // The registration line is stored under the Status target.
            ui.until("registered line") { "Successfully registered as $nick." in ui.texts(server.id, "Status") }
            ui.until("temporal ignore reset") { ui.user(server.id, "ca2x${ui.suffix}")!!.ignoreStatus == UserStatus.NONE }
            assertEquals(UserStatus.DEFINITIVE, ui.user(server.id, "ca2x${ui.suffix}")!!.silenceStatus)
            // Matches a JOIN from the app's nick as relayed to the peer; it is reused with count 2
            // after connect recents.
            val joined = { l: String -> l.startsWith(":$nick!") && l.contains(" JOIN ") }
            ui.openChat(name, chan)
            ui.peerGot(peer, "JOIN", cond = joined)
            ui.until("channel joined") { ui.channel(server.id, chan)?.isJoined == true }
            rule.onNodeWithContentDescription("Back").performClick()

            val quit = { l: String -> l.startsWith(":$nick!") && l.contains(" QUIT ") }
            // Disconnecting must send QUIT and remove the server's engine from the view model's
            // map.
            rule.onNodeWithTag("disconnect_$name").performClick()
            ui.peerGot(peer, "QUIT", cond = quit)
            ui.until("engine dropped") { ui.vm.engines.value[server.id] == null }

            rule.onNodeWithTag("menu_main").performClick()
            rule.onNodeWithText(ui.str(R.string.connect_recents)).performClick()
            // Connect recents must rejoin the channel joined earlier, so the peer must log a
            // second JOIN from nick.
            ui.peerGot(peer, "JOIN again on connecting", 2, joined)

            rule.onNodeWithTag("menu_main").performClick()
            // Exit must send a second QUIT and finish the activity.
            rule.onNodeWithText(ui.str(R.string.exit_app)).performClick()
            ui.peerGot(peer, "second QUIT", 2, quit)
            assertTrue(rule.activity.isFinishing)
        }
    }

    /** Join dialog, topic, users by rank, NICK/MODE events in the room, leave, and 474 on a banned room. */
    @Test
    fun rooms() {
        val nick = "ca3n${ui.suffix}"; val chan = "#ca3${ui.suffix}"; val banned = "#ca3b${ui.suffix}"; val name = "ca3s${ui.suffix}"
        IrcPeer("ca3p${ui.suffix}").use { peer ->
            peer.send("JOIN $chan"); peer.send("TOPIC $chan :topic ${ui.suffix}")
            // As the banned room's creator, the peer bans nick!*@* before the app connects, and
            // awaits the echoed MODE line.
            peer.send("JOIN $banned"); peer.send("MODE $banned +b $nick!*@*"); peer.await("+b $nick")
            val server = ui.addAndConnect(name, nick)
            ui.openChat(name, chan)
            ui.until("topic shown") { ui.shows("topic ${ui.suffix}") }
            ui.until("joined") { ui.channel(server.id, chan)?.isJoined == true }

            peer.send("NICK ca3q${ui.suffix}")
            ui.until("nick event in room") { ui.shows("* ca3p${ui.suffix} is now known as ca3q${ui.suffix}") }
            peer.send("MODE $chan +v $nick")
            // Matched by substring, so only the mode change itself is fixed.
            ui.until("mode event in room") { ui.shows("+v $nick", substring = true) }
            rule.onNodeWithTag("users_toggle").performClick()
            // Rank order puts the operator, the renamed peer with @, before the voiced nick with
            // +.
            ui.until("users by rank") { ui.textsTagged("user_") == listOf("@ca3q${ui.suffix}", "+$nick") }

            rule.onNodeWithTag("room_menu").performClick()
            rule.onNodeWithText(ui.str(R.string.leave_channel)).performClick()
            ui.peerGot(peer, "PART") { it.startsWith(":$nick!") && it.contains(" PART $chan") }
            ui.until("parted") { ui.channel(server.id, chan)?.isJoined == false }

            ui.openChat(name, banned)
            // Joining the banned room must store the ban text under Status and set the channel's
            // banned flag.
            ui.until("ban message") { "You are BANNED from channel $banned" in ui.texts(server.id, "Status") }
            ui.until("banned flag") { ui.channel(server.id, banned)?.isBanned == true }
        }
    }
}
