/*
 * Runs end-to-end chat scenarios with MainActivity under Robolectric on one side and IrcPeer
 * socket clients on the other, both connected to the IRC server at 127.0.0.1. Each test uses JobUi
 * to tap and type through the Compose screens. It then checks three things: lines the peer logged,
 * text in the semantics tree, and rows read back from the repository. Every nick, channel and
 * server name carries ui.suffix, so names differ from run to run on the shared server. Waits poll
 * through ui.until and ui.peerGot instead of sleeping for fixed times, and the @After hook
 * disconnects every engine once each test ends.
 */
package com.pritero.ircclient

import android.os.Vibrator
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.pritero.ircclient.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The qualifier fixes a 320 by 800 dp screen for every test in the class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class ChatJobsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * ui is a field built before the rule starts the activity, so JobUi's init drops the database
     * singleton before MainActivity opens it.
     */
    private val ui = JobUi(rule)

    @After fun disconnect() = ui.vm.disconnectAll()

    /** Typed lines, format button, escape, /ME, /JOIN with WAIT:, incoming lines, CTCP VERSION, ignored phrase, unread, mention sound. */
    @Test
    fun conversation() {
        // All names share one suffix; distinct prefixes keep the nick, both channels and the
        // server name apart.
        val s = ui.suffix; val nick = "ca4n$s"; val chan = "#ca4$s"; val other = "#ca4b$s"; val name = "ca4s$s"
        // The peer joins both channels and waits for the 366 end-of-names reply for the second, so
        // both rooms exist with the peer inside before the app connects.
        IrcPeer("ca4p$s").use { peer ->
            peer.send("JOIN $chan"); peer.send("JOIN $other"); peer.await("366 ca4p$s $other")
            val server = ui.addAndConnect(name, nick)
            // The phrase is added before any incoming line; the last assertion expects the
            // matching spam PRIVMSG never to be stored.
            ui.vm.addIgnoredPhrase("spam $s")
            ui.openChat(name, chan)
            // Sending starts only once the repository marks the channel joined.
            ui.until("joined") { ui.channel(server.id, chan)?.isJoined == true }
            ui.send("hello $s")
            // Plain text followed by the Bold button must reach the peer as "bold" with one
            // control character appended, as the loop below checks.
            ui.type("message_input", "bold")
            rule.onNodeWithContentDescription("Bold").performClick()
            rule.onNodeWithTag("send").performClick()
            ui.send("\\u001fesc")
            ui.send("/me waves")
            // Three commands sent as one message, one per line; the WAIT:300 line sits between the
            // /JOIN and the PRIVMSG, and the order assertion below checks that the JOIN went
            // first.
            ui.send("/JOIN $other\nWAIT:300\n/PRIVMSG $other :late $s")
            // endsWith matches the part after the server's prefix on each relayed PRIVMSG.
            for (line in listOf("hello $s", "bold\u0002", "\u001fesc", "\u0001ACTION waves\u0001")) ui.peerGot(peer, line) { it.endsWith("PRIVMSG $chan :$line") }
            ui.peerGot(peer, "late line after JOIN") { it.endsWith("PRIVMSG $other :late $s") }
            // indexOfFirst gives -1 when no line matches, so the range check fails if the JOIN is
            // missing, if the late line is missing, or if the JOIN came after the late line.
            val joinedOther = peer.lines.indexOfFirst { it.startsWith(":$nick!") && it.contains(" JOIN ") && it.endsWith(other) }
            assertTrue(joinedOther in 0 until peer.lines.indexOfFirst { it.contains("late $s") })
            ui.until("own lines shown") { ui.shows("<me> hello $s") && ui.shows("* me waves") }

            ui.until("joined other") { "$nick joined $other" in ui.texts(server.id, other) }
            // The engine's cached phrase list must hold the new phrase before the peer sends the
            // spam line.
            ui.until("phrase cached") { "spam $s" in ui.vm.engines.value[server.id]!!.ignoredPhrasesCache.value }
            // Unread counts are taken as baselines here, after the joins, so later checks compare
            // increments rather than absolute values.
            val unreadOther = ui.channel(server.id, other)!!.unreadCount
            val unreadChan = ui.channel(server.id, chan)!!.unreadCount
            // Four lines to the open channel: the ignored phrase, a mention of nick, a NOTICE and
            // a CTCP ACTION. Then one line to the other room and a CTCP VERSION query sent to the
            // app's nick.
            peer.send("PRIVMSG $chan :spam $s"); peer.send("PRIVMSG $chan :hi $nick"); peer.send("NOTICE $chan :note $s"); peer.send("PRIVMSG $chan :\u0001ACTION saluda $s\u0001")
            peer.send("PRIVMSG $other :unread $s"); peer.send("PRIVMSG $nick :\u0001VERSION\u0001")
            ui.until("incoming shown") { ui.shows("<ca4p$s> hi $nick") && ui.shows("<ca4p$s> note $s") && ui.shows("* ca4p$s saluda $s") }
            ui.peerGot(peer, "VERSION reply") { it.contains("NOTICE ca4p$s :\u0001VERSION ") }
            // Only the room not on screen gains one unread; the open channel keeps its baseline
            // although it received new lines.
            ui.until("unread in the other room") { ui.channel(server.id, other)!!.unreadCount == unreadOther + 1 }
            assertEquals(unreadChan, ui.channel(server.id, chan)!!.unreadCount)
            // a mention vibrates (soundOnMention is on by default)
            val vibrator = rule.activity.getSystemService(Vibrator::class.java)
            // The shadow records the last vibration's duration; "hi $nick" must drive it to 200
            // ms.
            ui.until("mention vibrates") { shadowOf(vibrator).milliseconds == 200L }
            assertFalse(ui.texts(server.id, chan).any { it.contains("spam") })
        }
    }

    /** Rooms and privates apart (no Status), newest visit first, unread badges, favourite, swipe and confirm clears. */
    @Test
    fun chatsList() {
        // The private peer's nick doubles as the private chat's target.
        val s = ui.suffix; val nick = "ca5n$s"; val a = "#ca5a$s"; val b = "#ca5b$s"; val pv = "ca5p$s"
        IrcPeer(pv).use { peer ->
            peer.send("JOIN $a"); peer.send("JOIN $b"); peer.await("366 $pv $b")
            val server = ui.addAndConnect("ca5s$s", nick)
            // Both rooms are joined through the view model rather than the join dialog.
            ui.vm.joinChannel(server.id, a); ui.vm.joinChannel(server.id, b)
            ui.until("joined") { ui.channel(server.id, a)?.isJoined == true && ui.channel(server.id, b)?.isJoined == true }
            // One private line and two lines to b; the badge checks below expect 3 for b and 1 for
            // the private chat.
            peer.send("PRIVMSG $nick :pm $s"); peer.send("PRIVMSG $b :one"); peer.send("PRIVMSG $b :two")
            ui.until("lines stored") { "two" in ui.texts(server.id, b) && "pm $s" in ui.texts(server.id, pv) }

            rule.onNodeWithText(ui.str(R.string.nav_rooms)).performClick()
            // Waits for exactly these three rows, so Status must not be listed; on timeout, more
            // prints the tags found.
            ui.until("rows", more = { ui.tags("chat_") }) { ui.tags("chat_").toSet() == setOf("chat_$a", "chat_$b", "chat_$pv") }
            assertEquals("chat_$pv", ui.tags("chat_").last())
            rule.onNodeWithTag("chat_$b").assert(hasAnyDescendant(hasText("3")))
            rule.onNodeWithTag("chat_$pv").assert(hasAnyDescendant(hasText("1")))
            // Opening b, then a, and backing out each time marks them visited in that order. That
            // puts a first and resets b's unread count to zero.
            for (room in listOf(b, a)) {
                ui.until("row $room") { "chat_$room" in ui.tags("chat_") }
                rule.onNodeWithTag("chat_$room").performClick()
                rule.onNodeWithContentDescription("Back").performClick()
            }
            ui.until("newest first", more = { ui.tags("chat_") }) { ui.tags("chat_") == listOf("chat_$a", "chat_$b", "chat_$pv") }
            assertEquals(0, ui.channel(server.id, b)!!.unreadCount)

            // Taps the last clickable node inside a's row, which must set a's favourite flag.
            rule.onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag("chat_$a"))).onLast().performClick()
            ui.until("favourite") { ui.channel(server.id, a)?.isFavorite == true }
            // Swiping b's row left and confirming must clear b's history only; the private line is
            // asserted to remain.
            rule.onNodeWithTag("chat_$b").performTouchInput { swipeLeft() }
            rule.onNodeWithTag("clear_confirm").performClick()
            ui.until("history cleared") { ui.texts(server.id, b).isEmpty() }
            assertTrue("pm $s" in ui.texts(server.id, pv))
        }
    }

    /** New private dialog, friend from the user menu, friend list, and PMs only from friends. */
    @Test
    fun privatesAndFriends() {
        val s = ui.suffix; val nick = "ca6n$s"; val friend = "ca6P$s"; val stranger = "ca6q$s"; val chan = "#ca6$s"; val name = "ca6s$s"
        // The friend peer joins the channel; the stranger stays outside it and only sends a
        // private line.
        IrcPeer(friend).use { peer ->
            IrcPeer(stranger).use { other ->
                peer.send("JOIN $chan"); peer.await("366 $friend $chan")
                val server = ui.addAndConnect(name, nick)
                // Opens the new-private dialog for this server; the chat for friend opens after
                // confirming.
                rule.onNodeWithTag("private_$name").performClick()
                ui.type("private_nick", friend)
                rule.onNodeWithTag("dialog_confirm").performClick()
                ui.send("hi $s")
                ui.peerGot(peer, "private line") { it.endsWith("PRIVMSG $friend :hi $s") }
                peer.send("PRIVMSG $nick :hey $s")
                ui.until("private chat shown") { ui.shows("<$friend> hey $s") && ui.shows("<me> hi $s") }
                rule.onNodeWithContentDescription("Back").performClick()

                ui.openChat(name, chan)
                rule.onNodeWithTag("users_toggle").performClick()
                // The friend is listed with @, as the peer that created the channel.
                ui.until("user listed") { ui.shows("@$friend") }
                rule.onNodeWithTag("user_$friend").performClick()
                // The menu item's text is the two strings joined by one space.
                rule.onNodeWithText(ui.str(R.string.add_new) + " " + ui.str(R.string.friends)).performClick()
                ui.until("friend stored") { ui.user(server.id, friend)?.isFriend == true }
                rule.onNodeWithContentDescription("Back").performClick()
                rule.onNodeWithTag("menu_chats").performClick()
                rule.onNodeWithText(ui.str(R.string.friend_list)).performClick()
                ui.until("friend listed") { ui.shows(friend) }
                rule.onNodeWithText(ui.str(R.string.close)).performClick()

                rule.onNodeWithText(ui.str(R.string.nav_settings)).performClick()
                // onNode needs a single match, so the settings screen must expose exactly one
                // toggleable node; the next wait expects it to set allowPrivateOnlyFromFriends.
                rule.onNode(isToggleable()).performScrollTo().performClick()
                ui.until("only friends set") { ui.vm.settingsState.value.allowPrivateOnlyFromFriends }
                rule.onNodeWithTag("auto_response").performScrollTo()
                ui.type("auto_response", "friends only $s")
                rule.onNodeWithTag("settings_save").performScrollTo().performClick()
                ui.until("auto response set") { ui.vm.settingsState.value.autoResponseForBlockedPv == "friends only $s" }
                // Both peers write to nick: the stranger must be blocked and the friend let
                // through.
                other.send("PRIVMSG $nick :blocked $s"); peer.send("PRIVMSG $nick :allowed $s")
                // The blocked stranger must receive the auto response as a PRIVMSG; await throws
                // after its default 10 seconds.
                other.await("PRIVMSG $stranger :friends only $s")
                ui.until("friend's line stored") { "allowed $s" in ui.texts(server.id, friend) }
                // Nothing from the stranger is stored under its nick.
                assertTrue(ui.texts(server.id, stranger).isEmpty())
            }
        }
    }
}
