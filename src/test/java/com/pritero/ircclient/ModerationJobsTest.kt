/*
 * Exercises MainActivity's user list menu, moderation actions, WHOIS/WHOWAS, user search and user
 * management screen, with IrcPeer instances as the other clients on ngircd. Most tests start from
 * roomWithPeer, which connects, joins a channel through the join dialog and opens the users list.
 * They then pick actions with menu, which taps a user row and then an item by its text. Results
 * are checked on three sides: raw lines the peer received through ui.got, repository rows through
 * ui.user and ui.texts, and what is on screen through ui.shows and node queries.
 */
package com.pritero.ircclient

import android.content.ClipboardManager
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextInputSelection
import androidx.compose.ui.text.TextRange
import com.pritero.ircclient.data.local.entities.ServerEntity
import com.pritero.ircclient.data.local.entities.UserStatus
import com.pritero.ircclient.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** User menu and moderation, WHOIS, user search and user management from MainActivity against ngircd, with IrcPeer as the other user. */
@RunWith(RobolectricTestRunner::class)
class ModerationJobsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val ui = JobUi(rule)

    /**
     * Disconnects everything after each test so the ngircd sessions end before the next test's
     * rule starts.
     */
    @After fun disconnect() = ui.vm.disconnectAll()

    /**
     * Connects as [nick], joins [chan] through the join dialog and shows the users list with [peer] in it.
     * With [peerFirst] the peer was there before us (so its hostmask is unknown) and gives us op.
     */
    private fun roomWithPeer(nick: String, chan: String, peer: IrcPeer, peerFirst: Boolean = false): ServerEntity {
        // The server entry is named after the nick plus "s", which also ends the join button's
        // tag.
        val name = "${nick}s"
        // The peer joins first and waits for 366, the end of NAMES, so it is in the room before we
        // arrive and, as the room's first member, can op us.
        if (peerFirst) { peer.send("JOIN $chan"); peer.await(" 366 ") }
        val server = ui.addAndConnect(name, nick)
        rule.onNodeWithTag("join_$name").performClick()
        ui.type("join_name", chan)
        rule.onNodeWithTag("dialog_confirm").performClick()
        ui.until("joined") { ui.channel(server.id, chan)?.isJoined == true }
        // Otherwise the peer joins after us, so the app sees its JOIN line with its full mask.
        if (peerFirst) peer.send("MODE $chan +o $nick") else { peer.send("JOIN $chan"); peer.await(" 366 ") }
        rule.onNodeWithTag("users_toggle").performClick()
        // "@$nick" in the list confirms we have op; the peer's row is matched by suffix, so a mode
        // prefix on it is allowed.
        ui.until("peer listed") { "@$nick" in ui.textsTagged("user_") && ui.textsTagged("user_").any { it.endsWith(peer.nick) } }
        return server
    }

    private fun menu(nick: String, item: String) {
        rule.onNodeWithTag("user_$nick").performClick()
        // scrollTo brings an item at the end of a long menu on screen before the click.
        rule.onNodeWithText(item).performScrollTo().performClick()
    }

    /**
     * Ignore dialog by hostmask (found by a quiet WHOIS), deop, ban dialog without reason,
     * unban offered for the ban, ban dialog with a reason chip kicks.
     */
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun userMenuAndModeration() {
        val nick = "mb7n${ui.suffix}"; val chan = "#mb7${ui.suffix}"
        IrcPeer("mb7p${ui.suffix}").use { peer ->
            val server = roomWithPeer(nick, chan, peer, peerFirst = true)
            // a line's menu copies the line (our own: the peer's host stays unknown until the ignore dialog)
            rule.onNodeWithTag("users_toggle").performClick()
            ui.send("copy ${ui.suffix}")
            ui.until("line shown") { ui.shows("<me> copy ${ui.suffix}") }
            rule.onNodeWithText("<me> copy ${ui.suffix}").performClick()
            rule.onNodeWithText(ui.str(R.string.copy_text)).performClick()
            // The clipboard holds the message text without the "<me> " prefix shown on screen.
            assertEquals("copy ${ui.suffix}", rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
            rule.onNodeWithTag("users_toggle").performClick()
            ui.until("users back") { peer.nick in ui.textsTagged("user_").joinToString() }
            menu(peer.nick, ui.str(R.string.ignore))
            // The checkbox has to be enabled before the tap.
            rule.onNode(isToggleable()).assertIsEnabled().performClick() // ticking starts the quiet WHOIS
            // The "Buscando IP virtual..." text stays until the WHOIS reply arrives, so its
            // disappearance means the hostmask is known.
            ui.until("hostmask found") { !ui.shows("Buscando IP virtual...") }
            rule.onNodeWithText(ui.str(R.string.ignore_definitive)).performClick()
            ui.until("ignored") { ui.user(server.id, peer.nick)?.ignoreStatus == UserStatus.DEFINITIVE }
            // The quiet WHOIS writes no WHOIS lines to Status.
            assertFalse(ui.texts(server.id, "Status").any { it.startsWith("WHOIS ${peer.nick}") })
            // the menu's notice reaches the peer with one colon (the user list gives way to the chat)
            menu(peer.nick, ui.str(R.string.send_notice))
            val prefill = "/NOTICE ${peer.nick} "
            // The input comes prefilled with "/NOTICE nick ", and the cursor is moved to its end
            // so the typed text is appended.
            rule.onNodeWithTag("message_input").assertTextEquals(prefill).performTextInputSelection(TextRange(prefill.length))
            rule.onNodeWithTag("message_input").performTextInput("revisa ${ui.suffix}")
            rule.onNodeWithTag("send").performClick()
            // got returns the first line containing the prefix, and endsWith fails if a second
            // colon comes before the text.
            assertTrue(ui.got(peer, "NOTICE ${peer.nick} :").endsWith("NOTICE ${peer.nick} :revisa ${ui.suffix}"))
            rule.onNodeWithTag("users_toggle").performClick()
            ui.until("users back") { peer.nick in ui.textsTagged("user_").joinToString() }

            menu(peer.nick, ui.str(R.string.deop_user))
            ui.got(peer, "MODE $chan -o ${peer.nick}")
            // Without op the row's text is exactly the nick, with no "@".
            ui.until("peer shown without op") { peer.nick in ui.textsTagged("user_") }

            // The ban mask is "*!*@" plus everything after "@" in the stored hostmask.
            val mask = "*!*@" + ui.user(server.id, peer.nick)!!.hostmask!!.substringAfter("@")
            menu(peer.nick, ui.str(R.string.ban_user))
            // Both the menu item and the dialog read ban_user; filtered to clickable nodes, the
            // first match confirms the ban.
            rule.onAllNodes(hasText(ui.str(R.string.ban_user)) and hasClickAction()).onFirst().performClick()
            ui.got(peer, "MODE $chan +b $mask")
            menu(peer.nick, ui.str(R.string.unban_user))
            ui.got(peer, "MODE $chan -b $mask")
            // Without a reason the ban sends only MODE +b, with no KICK.
            assertFalse(peer.lines.any { it.contains(" KICK ") })

            menu(peer.nick, ui.str(R.string.ban_user))
            // Choosing the Flood reason chip turns the ban into a kick with that reason.
            rule.onNodeWithText("Flood").performClick()
            rule.onAllNodes(hasText(ui.str(R.string.ban_user)) and hasClickAction()).onFirst().performClick()
            ui.got(peer, "KICK $chan ${peer.nick} :Flood")
            ui.until("kicked peer left the list") { peer.nick !in ui.textsTagged("user_") }

            // the ignored peer's lines are stored but not shown
            peer.send("PRIVMSG $nick :hidden ${ui.suffix}")
            // The line is stored under the peer's nick even though the peer is ignored.
            ui.until("ignored line stored") { "hidden ${ui.suffix}" in ui.texts(server.id, peer.nick) }
            rule.onNodeWithContentDescription("Back").performClick()
            ui.openChat(server.name, peer.nick)
            ui.send("shown ${ui.suffix}")
            ui.until("own line shown") { ui.shows("<me> shown ${ui.suffix}") }
            assertFalse(ui.shows("hidden ${ui.suffix}", substring = true))
        }
    }

    /** Whois / Whowas from the user menu fills Status, the response card and the user row; 401 falls back to WHOWAS. */
    @Test
    fun whoisAndForensics() {
        val nick = "mb8n${ui.suffix}"; val chan = "#mb8${ui.suffix}"
        val gone = IrcPeer("mb8g${ui.suffix}") // WHOWAS keeps only clients connected for 30 s
        // When the gone client connected; the sleep below waits until 31 s have passed since then.
        val goneSince = System.currentTimeMillis()
        IrcPeer("mb8p${ui.suffix}").use { peer ->
            val server = roomWithPeer(nick, chan, peer)
            // The hostmask recorded from the peer's JOIN, compared below with what WHOIS reports.
            val joinMask = ui.user(server.id, peer.nick)!!.hostmask!!
            menu(peer.nick, "Whois / Whowas")
            ui.until("response card") { ui.shows("Ident: ~${peer.nick}@", substring = true) }
            ui.until("WHOIS lines in Status") { ui.texts(server.id, "Status").any { it.startsWith("WHOIS ${peer.nick}: User: ~${peer.nick}@") } }
            // The wait expects WHOIS to set the row's realName to the peer's nick.
            ui.until("user row updated") { ui.user(server.id, peer.nick)?.realName == peer.nick }
            val user = ui.user(server.id, peer.nick)!!
            assertEquals(joinMask, user.hostmask) // WHOIS gives the same user@host: nothing moves
            assertNull(user.previousHostmask)
            rule.onNodeWithText(ui.str(R.string.close)).performClick()

            // Sleeps only the rest of the 31 s; maxOf(0, ...) keeps the argument from going
            // negative, which Thread.sleep rejects.
            Thread.sleep(maxOf(0, goneSince + 31_000 - System.currentTimeMillis()))
            gone.close()
            // A short pause after the close, before the lookup, for the server to process the
            // quit.
            Thread.sleep(500)
            // The nick is no longer connected, so WHOIS gets 401 and the app falls back to WHOWAS,
            // whose result still has the old nick and real name.
            ui.vm.whoisUser(server.id, gone.nick)
            ui.until("WHOWAS answered") { ui.vm.globalWhoisResult.value?.let { it.nickname == gone.nick && it.realName == gone.nick } == true }
        }
    }

    /** The search user dialog lists WHO replies, with whois and private chat actions. */
    @Test
    fun userSearch() {
        val nick = "mb9n${ui.suffix}"
        IrcPeer("mb9p${ui.suffix}").use { peer ->
            val server = ui.addAndConnect("${nick}s", nick)
            rule.onNodeWithTag("menu_chats").performClick()
            rule.onNodeWithText(ui.str(R.string.search_user)).performClick()
            // The query is a substring of the peer's nick, "9p" plus the suffix.
            ui.type("search_query", "9p${ui.suffix}")
            rule.onNodeWithTag("search_go").performClick()
            // A result reads as "nick (~ident@host", with the ~ the server adds to the ident.
            ui.until("result listed") { ui.shows("${peer.nick} (~${peer.nick}@", substring = true) }
            rule.onNodeWithContentDescription("Whois").performClick()
            ui.until("whois in Status") { ui.texts(server.id, "Status").any { it.startsWith("WHOIS ${peer.nick}: User:") } }
            // The clickable node next to the result text that is not the Whois button opens a
            // private chat with that user.
            rule.onNode(hasClickAction() and !hasContentDescription("Whois") and hasAnySibling(hasText("${peer.nick} (", substring = true))).performClick()
            ui.type("message_input", "hello ${ui.suffix}")
            rule.onNodeWithTag("send").performClick()
            ui.got(peer, "PRIVMSG ${peer.nick} :hello ${ui.suffix}")
        }
    }

    /** Ignored and silenced users listed with their status and removable; an exact phrase ignore drops incoming lines until removed. */
    @Test
    fun userManagement() {
        val nick = "mb11n${ui.suffix}"; val chan = "#mb11${ui.suffix}"; val phrase = "noise ${ui.suffix}"
        IrcPeer("mb11p${ui.suffix}").use { peer ->
            val server = roomWithPeer(nick, chan, peer)
            IrcPeer("mb11z${ui.suffix}").use { silenced ->
                silenced.send("JOIN $chan")
                ui.until("second peer listed") { ui.textsTagged("user_").any { it.endsWith(silenced.nick) } }
                // The peer gets a temporary ignore and the second peer a definitive silence, both
                // chosen with the ignore dialog's labels.
                menu(peer.nick, ui.str(R.string.ignore))
                rule.onNodeWithText(ui.str(R.string.ignore_temporal)).performClick()
                menu(silenced.nick, ui.str(R.string.silence))
                rule.onNodeWithText(ui.str(R.string.ignore_definitive)).performClick()
                rule.onNodeWithContentDescription("Back").performClick()
                rule.onNodeWithText(ui.str(R.string.user_management)).performClick()
                // a row's nick and status label merge into one node
                val row = { user: String, label: Int -> rule.onAllNodes(hasText(user) and hasText(ui.str(label))).fetchSemanticsNodes().isNotEmpty() }
                ui.until("users listed with their status") { row(peer.nick, R.string.ignore_temporal) && row(silenced.nick, R.string.ignore_definitive) }
                // The remove button inside the peer's row clears the ignore, and the row then
                // leaves the screen.
                rule.onNode(hasContentDescription(ui.str(R.string.remove)) and hasAnyAncestor(hasText(peer.nick, substring = true))).performClick()
                ui.until("ignore removed") { ui.user(server.id, peer.nick)?.ignoreStatus == UserStatus.NONE && !ui.shows(peer.nick) }
                // The silenced user stays listed, so removing one row leaves the others in place.
                assertTrue(row(silenced.nick, R.string.ignore_definitive))
            }

            rule.onNodeWithTag("phrase_add").performClick()
            // The phrase form's first field has the tag field_0.
            ui.type("field_0", phrase)
            rule.onNodeWithTag("form_save").performClick()
            // The phrase has to reach the engine's cache, not just the list, before any lines are
            // sent.
            ui.until("phrase listed and active") { ui.shows(phrase) && ui.vm.engines.value[server.id]!!.ignoredPhrasesCache.value.contains(phrase) }
            peer.send("PRIVMSG $nick :$phrase"); peer.send("PRIVMSG $nick :clean ${ui.suffix}")
            ui.until("clean line stored") { "clean ${ui.suffix}" in ui.texts(server.id, peer.nick) }
            // The phrase line was sent before the clean one, so once the clean line is stored, the
            // missing phrase line shows it was dropped.
            assertFalse(phrase in ui.texts(server.id, peer.nick))

            rule.onNode(hasContentDescription(ui.str(R.string.delete)) and hasAnyAncestor(hasText(phrase))).performClick()
            ui.until("phrase removed") { ui.vm.ignoredPhrases.value.none { it.phrase == phrase } && !ui.shows(phrase) }
            // Removing the phrase from the list is not enough; the engine's cache must lose it too
            // before the phrase is sent again.
            ui.until("cache cleared") { ui.vm.engines.value[server.id]!!.ignoredPhrasesCache.value.none { it == phrase } }
            peer.send("PRIVMSG $nick :$phrase")
            // After removal the same phrase is stored like any other line.
            ui.until("phrase line now stored") { phrase in ui.texts(server.id, peer.nick) }
        }
    }
}
