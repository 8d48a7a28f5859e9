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
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Jobs 15 (ASCII art), 16 (bots), 17 (scripts) and 18 (radio), through the settings screens and chats. */
@RunWith(RobolectricTestRunner::class)
class AddonJobsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun clearServers() = runBlocking { rule.vm.repository.servers.first().forEach { rule.vm.repository.deleteServer(it) } }

    @After fun disconnect() = rule.vm.disconnectAll()

    private fun section(name: String) {
        rule.onNodeWithText(rule.str(R.string.nav_settings)).performClick()
        rule.tap("section_$name")
    }

    private fun back(times: Int = 1) = repeat(times) { rule.onNodeWithContentDescription("Back").performClick() }

    private fun form(vararg values: String) {
        values.forEachIndexed { i, v -> rule.onNodeWithTag("field_$i").performTextReplacement(v) }
        rule.onNodeWithTag("form_save").performClick()
    }

    /** Joins chan from the home screen with the peer in it; the room opens. */
    private fun room(me: String, chan: String, peer: IrcPeer): Long {
        val id = rule.connect(me)
        rule.openChat(me, chan)
        rule.await("joined") { rule.vm.ircManager.getEngine(id)!!.channelUsers.value[chan]?.isNotEmpty() == true }
        peer.send("JOIN $chan")
        rule.await("peer in room") { rule.vm.ircManager.getEngine(id)!!.channelUsers.value[chan]?.contains(peer.nick) == true }
        return id
    }

    @Test
    fun asciiArtIsStoredSharedInstalledAndSentLineByLine() {
        val s = gcSuffix()
        val art = "gcArt$s"
        section("ascii")
        rule.onNodeWithTag("ascii_add").performClick()
        form(art, "hola %A\nadios $s")
        rule.await("stored") { rule.vm.allAsciiArt.value.any { it.name == art && it.content == "hola %A\nadios $s" } }
        rule.onNodeWithTag("ascii_share_$art").performClick()
        rule.await("shared") { rule.vm.galleryAscii.value.any { it.name == art } }
        rule.onNodeWithTag("ascii_delete_$art").performClick()
        rule.await("deleted") { rule.vm.allAsciiArt.value.none { it.name == art } }
        rule.onNodeWithTag("ascii_gallery").performClick()
        rule.scrollTo(art)
        rule.onNode(rule.inRowOf(art, hasText(rule.str(R.string.install))).single()).performClick()
        rule.await("installed") { rule.vm.allAsciiArt.value.any { it.name == art } }
        rule.inRowOf(art, hasText(rule.str(R.string.already_installed))).single()
        rule.onNodeWithText(rule.str(R.string.close)).performClick()
        back(2)

        // from a private chat's art button: %A = the nick, 300 ms between lines
        IrcPeer("gcAp$s").use { peer ->
            rule.connect("gcA$s")
            rule.openChat("gcA$s", peer.nick)
            rule.onNodeWithContentDescription(rule.str(R.string.send_art)).performClick()
            rule.onNodeWithText(art).performClick()
            val looper = shadowOf(Looper.getMainLooper())
            val end = System.currentTimeMillis() + 10_000
            while (peer.lines.none { it.endsWith("PRIVMSG ${peer.nick} :hola ${peer.nick}") } && System.currentTimeMillis() < end) {
                looper.idle(); Thread.sleep(20)
            }
            assertTrue(peer.lines.any { it.endsWith("PRIVMSG ${peer.nick} :hola ${peer.nick}") })
            Thread.sleep(500); looper.idle()
            assertTrue(peer.lines.none { it.contains("adios $s") })
            looper.idleFor(Duration.ofMillis(300))
            rule.got(peer, "PRIVMSG ${peer.nick} :adios $s")
        }
    }

    @Test
    fun botsAndCommandsAreStoredInstalledDeletedAndTheCommandSent() {
        val s = gcSuffix()
        val bot = "gcBot$s"
        val shared = "gcBg$s"
        GalleryClient.shareBot(BotEntity(name = shared, description = "from another client"), listOf(BotCommandEntity(botId = 0, name = "ping", template = "pong %N")))
        section("bots")
        rule.onNodeWithTag("bot_add").performClick()
        form(bot, "greeter")
        rule.await("bot") { rule.vm.allBots.value.any { it.bot.name == bot } }
        rule.onNodeWithTag("bot_command_$bot").performClick()
        form("saludo", "hola %T de %N")
        rule.await("command") { rule.vm.allBots.value.first { it.bot.name == bot }.commands.map { it.template } == listOf("hola %T de %N") }

        rule.onNodeWithTag("bot_gallery").performClick()
        rule.await("gallery") { rule.vm.galleryBots.value.any { it.bot.name == shared } }
        rule.scrollTo(shared)
        rule.onNode(rule.inRowOf(shared, hasText(rule.str(R.string.install))).single()).performClick()
        rule.await("installed") { rule.vm.allBots.value.any { it.bot.name == shared && it.commands.map { c -> c.template } == listOf("pong %N") } }
        rule.onNodeWithText(rule.str(R.string.close)).performClick()
        rule.onNodeWithTag("bot_delete_$shared").performClick()
        rule.await("deleted") { rule.vm.allBots.value.none { it.bot.name == shared } }
        back(2)

        IrcPeer("gcBp$s").use { peer ->
            val chan = "#gcb$s"
            room("gcB$s", chan, peer)
            rule.onNodeWithContentDescription(rule.str(R.string.bots)).performClick()
            rule.onNodeWithText("saludo").performClick()
            rule.got(peer, "PRIVMSG $chan :hola $chan de gcB$s")
        }
    }

    @Test
    fun activeScriptRewritesOutgoingTextAndIsToggledEditedSharedAndInstalled() {
        val s = gcSuffix()
        val name = "gcScr$s"
        val chan = "#gcs$s"
        IrcPeer("gcSp$s").use { peer ->
            section("scripts")
            rule.onNodeWithTag("script_add").performClick()
            form(name, "OUT: /gc$s -> PRIVMSG %T :Hello $s!")
            rule.await("stored") { rule.vm.allScripts.value.any { it.name == name && it.isActive && it.triggerType == "OUT" } }
            back(2)
            val id = room("gcS$s", chan, peer)
            rule.onNodeWithTag("message_input").performTextInput("/gc$s")
            rule.onNodeWithTag("send").performClick()
            rule.got(peer, "PRIVMSG $chan :Hello $s!")
            rule.await("shown") { runCatching { rule.onNodeWithText("<me> Hello $s!").assertExists() }.isSuccess }
            back()

            section("scripts")
            rule.onNodeWithTag("script_toggle_$name").performClick()
            rule.await("off") { rule.vm.allScripts.value.any { it.name == name && !it.isActive } }
            rule.vm.sendMessage(id, chan, "/gc$s")
            rule.vm.sendMessage(id, chan, "marker $s")
            rule.got(peer, "PRIVMSG $chan :marker $s")
            assertEquals(1, peer.lines.count { it.contains("Hello $s!") })

            rule.onNodeWithTag("script_edit_$name").performClick()
            form(name, "OUT: /gc$s -> PRIVMSG %T :Edited $s!")
            rule.await("edited") { rule.vm.allScripts.value.single { it.name == name }.let { it.isActive && it.content.endsWith("Edited $s!") } }
            rule.onNodeWithTag("script_share_$name").performClick()
            rule.await("shared") { rule.vm.galleryScripts.value.any { it.name == name } }
            rule.onNodeWithTag("script_delete_$name").performClick()
            rule.await("deleted") { rule.vm.allScripts.value.none { it.name == name } }
            rule.onNodeWithTag("script_gallery").performClick()
            rule.await("gallery") { rule.vm.galleryScripts.value.any { it.name == name } }
            rule.tap("script_install_$name")
            rule.await("installed") { rule.vm.allScripts.value.any { it.name == name && it.isActive } }
            rule.vm.sendMessage(id, chan, "/gc$s")
            rule.got(peer, "PRIVMSG $chan :Edited $s!")
        }
    }

    @Test
    fun radioStationsAreStoredSelectedAndGoThroughTheGallery() {
        val s = gcSuffix()
        val station = "gcRadio$s"
        val url = "http://radio.gc/$s"
        val other = GalleryClient.add("radios", JSONObject().put("name", "gcOther$s").put("url", "http://radio.gc/o$s").put("builtBy", "other-$s")).getLong("id")
        // a station this install shared before the app was started again: the id kept in its files makes it ours
        File(rule.activity.filesDir, "client_id").writeText("install-$s")
        GalleryClient.add("radios", JSONObject().put("name", "gcEarlier$s").put("url", "http://radio.gc/e$s").put("builtBy", "install-$s"))
        rule.activityRule.scenario.recreate()
        section("radio")
        rule.onNode(rule.inRowOf("Enable radio", isToggleable()).single()).performClick()
        rule.await("enabled") { rule.vm.settingsState.value.isRadioPluginEnabled }
        rule.onNodeWithText("Add station").performClick()
        rule.onNode(hasSetTextAction() and hasText("Station")).performTextInput(station)
        rule.onNode(hasSetTextAction() and hasText("Station url")).performTextInput(url)
        rule.onNodeWithText("Save").performClick()
        rule.await("stored") { rule.vm.allRadioStations.value.any { it.name == station && it.url == url } }

        val picker = "Station: "
        rule.onNodeWithText(picker, substring = true).performClick()
        rule.onNodeWithText(station).performTouchInput { click(centerLeft + Offset(8f, 0f)) }
        rule.await("selected") { rule.vm.settingsState.value.let { it.selectedRadioName == station && it.selectedRadioUrl == url } }
        rule.onNodeWithText(picker, substring = true).performClick()
        val (share, delete) = rule.inRowOf(station, hasClickAction() and !hasText("", substring = true))
        rule.onNode(share).performClick()
        rule.await("shared") { GalleryClient.fetchRadios().any { it.name == station && it.url == url } }
        rule.onNodeWithText(picker, substring = true).performClick()
        rule.onNode(delete).performClick()
        rule.await("deleted") { rule.vm.allRadioStations.value.none { it.name == station } }

        // a second fetch lists it with the other client's station; own one is downloaded, then deleted
        rule.onNodeWithText(rule.str(R.string.gallery)).performClick()
        rule.await("fetched") { rule.vm.galleryRadios.value.map { it.name }.containsAll(listOf(station, "gcOther$s")) }
        rule.scrollTo("gcOther$s")
        assertEquals(1, rule.inRowOf("gcOther$s", hasClickAction()).size)
        rule.scrollTo("gcEarlier$s")
        assertEquals(2, rule.inRowOf("gcEarlier$s", hasClickAction()).size)
        rule.scrollTo(station)
        val (install, remove) = rule.inRowOf(station, hasClickAction())
        rule.onNode(install).performClick()
        rule.await("downloaded") { rule.vm.allRadioStations.value.any { it.name == station && it.url == url } }
        rule.inRowOf(station, hasText(rule.str(R.string.already_installed))).single()
        rule.onNode(remove).performClick()
        rule.await("gallery delete") { rule.vm.galleryRadios.value.none { it.name == station } }
        assertFalse(GalleryClient.fetchRadios().any { it.name == station })

        // the selected station plays from a room's top bar; the second tap stops it
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))
        rule.onNodeWithText(rule.str(R.string.close)).performClick()
        back(2)
        rule.connect("gcR$s")
        rule.openChat("gcR$s", "#gcR$s")
        rule.onNodeWithContentDescription(station).performClick()
        rule.await("playing") { players.singleOrNull()?.state == ShadowMediaPlayer.State.STARTED }
        assertEquals(DataSource.toDataSource(url), players.single().dataSource)
        rule.onNodeWithContentDescription(station).performClick()
        assertEquals(ShadowMediaPlayer.State.END, players.single().state)

        // the other client's station is not ours to delete
        assertFalse(GalleryClient.deleteRadio(rule.vm.galleryRadios.value.first { it.id == other }))
        assertTrue(GalleryClient.fetchRadios().any { it.id == other })
    }
}
