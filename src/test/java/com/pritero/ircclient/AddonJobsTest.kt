/*
 * Drives MainActivity under Robolectric through the settings sections for ASCII art, bots, scripts
 * and radio. Each step is checked against view-model flows and the shared gallery, then the stored
 * item is used from a chat against an IrcPeer whose received lines are inspected. The helpers
 * handle navigation: section opens a panel, form fills FormDialog fields by their field_<i> tags
 * and saves, back taps the scaffold's back icon, and room connects, joins a channel and waits for
 * the peer to be in it. All connections are closed after every test.
 */
package com.pritero.ircclient

import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.geometry.Offset
import com.pritero.ircclient.data.local.entities.BotCommandEntity
import com.pritero.ircclient.data.local.entities.BotEntity
import com.pritero.ircclient.ui.chats.GalleryClient
import com.pritero.ircclient.ui.main.MainActivity
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** ASCII art, bots, scripts and radio, through the settings screens and chats. */
@RunWith(RobolectricTestRunner::class)
class AddonJobsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val ui = JobUi(rule)

    /**
     * Runs after each test, so no IRC connection from one test carries into the next.
     */
    @After fun disconnect() = ui.vm.disconnectAll()

    /**
     * Taps the settings entry by its text, then the section button by its section_<name> tag.
     */
    private fun section(name: String) {
        rule.onNodeWithText(ui.str(R.string.nav_settings)).performClick()
        ui.tap("section_$name")
    }

    /**
     * Matches the "Back" content description of the settings scaffold's icon; back(2) leaves a
     * section and then settings.
     */
    private fun back(times: Int = 1) = repeat(times) { rule.onNodeWithContentDescription("Back").performClick() }

    private fun form(vararg values: String) {
        // Text is replaced rather than appended, so fields prefilled by an edit are overwritten.
        // Fields not listed keep their values; for example, a script's trigger stays "OUT".
        values.forEachIndexed { i, v -> rule.onNodeWithTag("field_$i").performTextReplacement(v) }
        rule.onNodeWithTag("form_save").performClick()
    }

    /** Joins chan from the home screen with the peer in it; the room opens. */
    private fun room(me: String, chan: String, peer: IrcPeer): Long {
        val id = ui.addAndConnect(me, me).id
        ui.openChat(me, chan)
        // The own join is confirmed first by a non-empty user list for the channel. Only then does
        // the peer join, and the second wait checks for the peer's nick in that list.
        ui.until("joined") { ui.vm.ircManager.getEngine(id)!!.channelUsers.value[chan]?.isNotEmpty() == true }
        peer.send("JOIN $chan")
        ui.until("peer in room") { ui.vm.ircManager.getEngine(id)!!.channelUsers.value[chan]?.contains(peer.nick) == true }
        // The server id is returned for the direct sendMessage calls in the tests.
        return id
    }

    @Test
    fun asciiArtIsStoredSharedInstalledAndSentLineByLine() {
        val s = ui.suffix
        val art = "gcArt$s"
        section("ascii")
        rule.onNodeWithTag("ascii_add").performClick()
        // The content has two lines, with %A in the first.
        form(art, "hola %A\nadios $s")
        ui.until("stored") { ui.vm.allAsciiArt.value.any { it.name == art && it.content == "hola %A\nadios $s" } }
        // The art is shared and then deleted locally, so the later gallery install can be checked
        // against a local list without it.
        rule.onNodeWithTag("ascii_share_$art").performClick()
        ui.until("shared") { ui.vm.galleryAscii.value.any { it.name == art } }
        rule.onNodeWithTag("ascii_delete_$art").performClick()
        ui.until("deleted") { ui.vm.allAsciiArt.value.none { it.name == art } }
        rule.onNodeWithTag("ascii_gallery").performClick()
        ui.scrollTo(art)
        // The install button is found in the row of this art's name; after installing, the same
        // row shows already_installed instead.
        rule.onNode(ui.inRowOf(art, hasText(ui.str(R.string.install))).single()).performClick()
        ui.until("installed") { ui.vm.allAsciiArt.value.any { it.name == art } }
        ui.inRowOf(art, hasText(ui.str(R.string.already_installed))).single()
        rule.onNodeWithText(ui.str(R.string.close)).performClick()
        back(2)

        // from a private chat's art button: %A = the nick, 300 ms between lines
        IrcPeer("gcAp$s").use { peer ->
            ui.addAndConnect("gcA$s", "gcA$s")
            ui.openChat("gcA$s", peer.nick)
            rule.onNodeWithContentDescription(ui.str(R.string.send_art)).performClick()
            rule.onNodeWithText(art).performClick()
            // The main looper is idled by hand here. The loop gives the first line up to 10
            // seconds of real time to arrive as "hola" with %A replaced by the peer's nick.
            val looper = shadowOf(Looper.getMainLooper())
            val end = System.currentTimeMillis() + 10_000
            while (peer.lines.none { it.endsWith("PRIVMSG ${peer.nick} :hola ${peer.nick}") } && System.currentTimeMillis() < end) {
                looper.idle(); Thread.sleep(20)
            }
            assertTrue(peer.lines.any { it.endsWith("PRIVMSG ${peer.nick} :hola ${peer.nick}") })
            // Half a second of real sleep plus an idle still leaves the second line unsent, since
            // its delay runs on the looper's clock. idleFor then advances that clock by the 300 ms
            // gap, and the second line arrives.
            Thread.sleep(500); looper.idle()
            assertTrue(peer.lines.none { it.contains("adios $s") })
            looper.idleFor(Duration.ofMillis(300))
            ui.got(peer, "PRIVMSG ${peer.nick} :adios $s")
        }
    }

    @Test
    fun botsAndCommandsAreStoredInstalledDeletedAndTheCommandSent() {
        val s = ui.suffix
        val bot = "gcBot$s"
        val shared = "gcBg$s"
        // Publishes a bot with one command straight to the gallery, described as coming from
        // another client, so the gallery dialog has an entry this client did not share.
        GalleryClient.shareBot(BotEntity(name = shared, description = "from another client"), listOf(BotCommandEntity(botId = 0, name = "ping", template = "pong %N")))
        section("bots")
        rule.onNodeWithTag("bot_add").performClick()
        form(bot, "greeter")
        ui.until("bot") { ui.vm.allBots.value.any { it.bot.name == bot } }
        rule.onNodeWithTag("bot_command_$bot").performClick()
        // The template uses %T and %N; the final check shows they become the channel and the own
        // nick, as in "hola #gcb… de gcB…".
        form("saludo", "hola %T de %N")
        ui.until("command") { ui.vm.allBots.value.first { it.bot.name == bot }.commands.map { it.template } == listOf("hola %T de %N") }

        rule.onNodeWithTag("bot_gallery").performClick()
        ui.until("gallery") { ui.vm.galleryBots.value.any { it.bot.name == shared } }
        ui.scrollTo(shared)
        rule.onNode(ui.inRowOf(shared, hasText(ui.str(R.string.install))).single()).performClick()
        // The install check also compares commands, so the bot has to arrive with its "pong %N"
        // template.
        ui.until("installed") { ui.vm.allBots.value.any { it.bot.name == shared && it.commands.map { c -> c.template } == listOf("pong %N") } }
        rule.onNodeWithText(ui.str(R.string.close)).performClick()
        rule.onNodeWithTag("bot_delete_$shared").performClick()
        ui.until("deleted") { ui.vm.allBots.value.none { it.bot.name == shared } }
        back(2)

        IrcPeer("gcBp$s").use { peer ->
            val chan = "#gcb$s"
            room("gcB$s", chan, peer)
            rule.onNodeWithContentDescription(ui.str(R.string.bots)).performClick()
            // Tapping the command's name in the chat's bots menu sends its expanded template to
            // the channel.
            rule.onNodeWithText("saludo").performClick()
            ui.got(peer, "PRIVMSG $chan :hola $chan de gcB$s")
        }
    }

    @Test
    fun activeScriptRewritesOutgoingTextAndIsToggledEditedSharedAndInstalled() {
        val s = ui.suffix
        val name = "gcScr$s"
        val chan = "#gcs$s"
        IrcPeer("gcSp$s").use { peer ->
            section("scripts")
            rule.onNodeWithTag("script_add").performClick()
            // The third field, the trigger, is left at its default "OUT", and the stored check
            // confirms that new scripts start active. The content maps the typed "/gc<suffix>" to
            // a PRIVMSG to the target.
            form(name, "OUT: /gc$s -> PRIVMSG %T :Hello $s!")
            ui.until("stored") { ui.vm.allScripts.value.any { it.name == name && it.isActive && it.triggerType == "OUT" } }
            back(2)
            val id = room("gcS$s", chan, peer)
            rule.onNodeWithTag("message_input").performTextInput("/gc$s")
            rule.onNodeWithTag("send").performClick()
            ui.got(peer, "PRIVMSG $chan :Hello $s!")
            // The rewritten text is also shown locally as the own line.
            ui.until("shown") { runCatching { rule.onNodeWithText("<me> Hello $s!").assertExists() }.isSuccess }
            back()

            section("scripts")
            rule.onNodeWithTag("script_toggle_$name").performClick()
            ui.until("off") { ui.vm.allScripts.value.any { it.name == name && !it.isActive } }
            // Both lines are sent through the view model on the same connection. Once the marker
            // arrives, the /gc line has already gone through, so a single "Hello" line, from the
            // first send, shows the disabled script left it alone.
            ui.vm.sendMessage(id, chan, "/gc$s")
            ui.vm.sendMessage(id, chan, "marker $s")
            ui.got(peer, "PRIVMSG $chan :marker $s")
            assertEquals(1, peer.lines.count { it.contains("Hello $s!") })

            // Only the name and content are replaced, so the script keeps its trigger and stays
            // active.
            rule.onNodeWithTag("script_edit_$name").performClick()
            form(name, "OUT: /gc$s -> PRIVMSG %T :Edited $s!")
            ui.until("edited") { ui.vm.allScripts.value.single { it.name == name }.let { it.isActive && it.content.endsWith("Edited $s!") } }
            rule.onNodeWithTag("script_share_$name").performClick()
            ui.until("shared") { ui.vm.galleryScripts.value.any { it.name == name } }
            // The script is deleted locally after sharing, so the gallery install must bring it
            // back active with the edited content, which the final send checks.
            rule.onNodeWithTag("script_delete_$name").performClick()
            ui.until("deleted") { ui.vm.allScripts.value.none { it.name == name } }
            rule.onNodeWithTag("script_gallery").performClick()
            ui.until("gallery") { ui.vm.galleryScripts.value.any { it.name == name } }
            ui.tap("script_install_$name")
            ui.until("installed") { ui.vm.allScripts.value.any { it.name == name && it.isActive } }
            ui.vm.sendMessage(id, chan, "/gc$s")
            ui.got(peer, "PRIVMSG $chan :Edited $s!")
        }
    }

    @Test
    fun radioStationsAreStoredSelectedAndGoThroughTheGallery() {
        val s = ui.suffix
        val station = "gcRadio$s"
        val url = "http://radio.gc/$s"
        // Adds one station built by another id, then one built by "install-<suffix>", the id
        // written to client_id just before it.
        GalleryClient.add("radios", JSONObject().put("name", "gcOther$s").put("url", "http://radio.gc/o$s").put("builtBy", "other-$s"))
        // a station this install shared before the app was started again: the id kept in its files makes it ours
        File(rule.activity.filesDir, "client_id").writeText("install-$s")
        GalleryClient.add("radios", JSONObject().put("name", "gcEarlier$s").put("url", "http://radio.gc/e$s").put("builtBy", "install-$s"))
        // The activity is recreated after the file is written, so the earlier station's builtBy
        // matches the id the app uses from then on.
        rule.activityRule.scenario.recreate()
        section("radio")
        // The radio switch is found as the toggleable node in the row labelled "Enable radio".
        rule.onNode(ui.inRowOf("Enable radio", isToggleable()).single()).performClick()
        ui.until("enabled") { ui.vm.settingsState.value.isRadioPluginEnabled }
        rule.onNodeWithText("Add station").performClick()
        rule.onNode(hasSetTextAction() and hasText("Station")).performTextInput(station)
        rule.onNode(hasSetTextAction() and hasText("Station url")).performTextInput(url)
        rule.onNodeWithText("Save").performClick()
        ui.until("stored") { ui.vm.allRadioStations.value.any { it.name == station && it.url == url } }

        val picker = "Station: "
        // The picker is matched by the "Station: " prefix of its label.
        rule.onNodeWithText(picker, substring = true).performClick()
        // Taps 8 px in from the left-edge centre of the station's text rather than its middle.
        rule.onNodeWithText(station).performTouchInput { click(centerLeft + Offset(8f, 0f)) }
        ui.until("selected") { ui.vm.settingsState.value.let { it.selectedRadioName == station && it.selectedRadioUrl == url } }
        rule.onNodeWithText(picker, substring = true).performClick()
        // Every text contains the empty string, so this matcher keeps only clickable nodes with no
        // text at all: the row's two icon buttons, taken in order as share and delete.
        val (share, delete) = ui.inRowOf(station, hasClickAction() and !hasText("", substring = true))
        rule.onNode(share).performClick()
        // Checked against the gallery directly, not the view model's list.
        ui.until("shared") { GalleryClient.fetchRadios().any { it.name == station && it.url == url } }
        rule.onNodeWithText(picker, substring = true).performClick()
        rule.onNode(delete).performClick()
        ui.until("deleted") { ui.vm.allRadioStations.value.none { it.name == station } }

        // a second fetch lists it with the other client's station; own one is downloaded, then deleted
        rule.onNodeWithText(ui.str(R.string.gallery)).performClick()
        ui.until("fetched") { ui.vm.galleryRadios.value.map { it.name }.containsAll(listOf(station, "gcOther$s")) }
        ui.scrollTo("gcOther$s")
        // A station built by another id offers one action, install. The earlier station, built by
        // this install's id, offers two, install and remove, as does the one just shared.
        assertEquals(1, ui.inRowOf("gcOther$s", hasClickAction()).size)
        ui.scrollTo("gcEarlier$s")
        assertEquals(2, ui.inRowOf("gcEarlier$s", hasClickAction()).size)
        ui.scrollTo(station)
        val (install, remove) = ui.inRowOf(station, hasClickAction())
        rule.onNode(install).performClick()
        ui.until("downloaded") { ui.vm.allRadioStations.value.any { it.name == station && it.url == url } }
        // After the download, the row reads already_installed.
        ui.inRowOf(station, hasText(ui.str(R.string.already_installed))).single()
        rule.onNode(remove).performClick()
        // Removing from the gallery updates galleryRadios, and a fresh fetch confirms the station
        // is gone from the gallery itself.
        ui.until("gallery delete") { ui.vm.galleryRadios.value.none { it.name == station } }
        assertFalse(GalleryClient.fetchRadios().any { it.name == station })

        // the selected station plays from a room's top bar; the second tap stops it
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        // Registers media info for the station url, 60 s long with no preparation delay, so the
        // shadow player can prepare it; the create listener collects every player made.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))
        rule.onNodeWithText(ui.str(R.string.close)).performClick()
        back(2)
        ui.addAndConnect("gcR$s", "gcR$s")
        ui.openChat("gcR$s", "#gcR$s")
        rule.onNodeWithContentDescription(station).performClick()
        // Exactly one player must exist and reach STARTED; a second tap on the same top-bar button
        // leaves it in END.
        ui.until("playing") { players.singleOrNull()?.state == ShadowMediaPlayer.State.STARTED }
        assertEquals(DataSource.toDataSource(url), players.single().dataSource)
        rule.onNodeWithContentDescription(station).performClick()
        assertEquals(ShadowMediaPlayer.State.END, players.single().state)
    }
}
