package com.pritero.ircclient

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.pritero.ircclient.core.IrcEngine
import com.pritero.ircclient.data.local.AppDatabase
import com.pritero.ircclient.data.local.entities.ChannelEntity
import com.pritero.ircclient.data.local.entities.ServerEntity
import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.data.local.entities.UserStatus
import com.pritero.ircclient.ui.chats.ChatsViewModel
import com.pritero.ircclient.ui.main.MainActivity
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Drives MainActivity's screens for the job tests of this package (ConnectionJobsTest, ChatJobsTest). */
internal class JobUi(val rule: AndroidComposeTestRule<*, out ComponentActivity>) {
    val vm get() = ViewModelProvider(rule.activity)[ChatsViewModel::class.java]
    val repo get() = vm.repository
    val s = (System.nanoTime() / 1000 % 1_000_000).toString()

    /** Waits (running the main looper, where the view model sends from) for a line [peer] received containing [text]. */
    fun got(peer: IrcPeer, text: String): String {
        until("${peer.nick} got $text") { peer.lines.any { text in it } }
        return peer.lines.first { text in it }
    }

    /**
     * The database is a process-wide singleton, so rows of a class's earlier tests stay: each job starts from an
     * empty one (settings row rewritten with defaults), as after a fresh install, and leaves it empty.
     */
    fun freshDatabase() {
        val db = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
        thread { db.clearAllTables() }.join()
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (runBlocking { db.settingsDao().getSettings().first() } != null) return
            Thread.sleep(50)
        }
    }

    fun str(id: Int) = rule.activity.getString(id)

    /** Waits for [cond], letting the main looper (view model, Compose) run in between. */
    fun until(what: String, ms: Long = 15_000, more: () -> Any = {}, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (true) {
            rule.waitForIdle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timeout: $what ${more()}")
            Thread.sleep(20)
        }
    }

    fun shows(text: String, substring: Boolean = false) =
        rule.onAllNodes(SemanticsMatcher("text") { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.any { if (substring) it.text.contains(text) else it.text == text } == true
        }).fetchSemanticsNodes().isNotEmpty()

    /** Texts of the nodes whose test tag starts with [prefix], in screen order. */
    fun textsTagged(prefix: String): List<String> =
        rule.onAllNodes(SemanticsMatcher("tag $prefix") { it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith(prefix) == true })
            .fetchSemanticsNodes().map { n -> n.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text } ?: "" }

    fun tags(prefix: String): List<String> =
        rule.onAllNodes(SemanticsMatcher("tag $prefix") { it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith(prefix) == true })
            .fetchSemanticsNodes().map { it.config[SemanticsProperties.TestTag] }

    fun type(tag: String, text: String) = rule.onNodeWithTag(tag).performTextClearance().also { rule.onNodeWithTag(tag).performTextInput(text) }

    /** Adds a server through the main menu's dialog and returns its row. */
    fun addServer(name: String, nick: String): ServerEntity {
        rule.onNodeWithTag("menu_main").performClick()
        rule.onNodeWithText(str(R.string.add_new)).performClick()
        type("server_name", name); type("server_host", "127.0.0.1"); type("server_port", "6667"); type("server_nick", nick)
        rule.onNodeWithTag("server_save").performClick()
        until("server $name stored") { vm.allServers.value.any { it.name == name } }
        return vm.allServers.value.first { it.name == name }
    }

    fun registered(id: Long) = vm.engines.value[id]?.status?.value == IrcEngine.ConnectionStatus.REGISTERED

    fun addAndConnect(name: String, nick: String): ServerEntity = addServer(name, nick).also {
        rule.onNodeWithTag("connect_$name").performClick()
        until("$nick registered") { registered(it.id) }
    }

    /** Joins through the server row's join dialog, which opens the room. */
    fun joinRoom(name: String, channel: String) {
        rule.onNodeWithTag("join_$name").performClick()
        type("join_name", channel)
        rule.onNodeWithTag("dialog_confirm").performClick()
    }

    /** Types into the open chat's input and taps send. */
    fun send(text: String) {
        type("message_input", text)
        rule.onNodeWithTag("send").performClick()
    }

    fun texts(id: Long, target: String) = runBlocking { repo.getMessagesForTarget(id, target).first() }.map { it.text }

    fun channel(id: Long, name: String) = runBlocking { repo.getChannel(id, name) }

    fun user(id: Long, nick: String) = runBlocking { repo.getUser(nick, id) }

    fun peerGot(peer: IrcPeer, what: String, count: Int = 1, cond: (String) -> Boolean) =
        until("${peer.nick} got $what", more = { peer.lines.joinToString("\n") }) { peer.lines.count(cond) >= count }
}

@RunWith(RobolectricTestRunner::class)
class ConnectionJobsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val ui = JobUi(rule)

    @Before fun fresh() = ui.freshDatabase()

    @After fun disconnect() {
        ui.vm.disconnectAll()
        ui.freshDatabase()
    }

    /** Job 2: add a server, connect (CAP, registration, auto-join, temporal ignores reset), disconnect, connect recents, exit. */
    @Test
    fun serversAndConnection() {
        val nick = "ca2n${ui.s}"; val chan = "#ca2${ui.s}"; val name = "ca2s${ui.s}"
        IrcPeer("ca2p${ui.s}").use { peer ->
            peer.send("JOIN $chan"); peer.await(" 366 ")
            val server = ui.addServer(name, nick)
            runBlocking {
                ui.repo.insertChannel(ChannelEntity(server.id, chan, autoJoin = true))
                ui.repo.insertUser(UserEntity("ca2x${ui.s}", server.id, ignoreStatus = UserStatus.TEMPORAL, silenceStatus = UserStatus.DEFINITIVE))
            }
            rule.onNodeWithTag("connect_$name").performClick()
            ui.until("registered line") { "Successfully registered as $nick." in ui.texts(server.id, "Status") }
            val joined = { l: String -> l.startsWith(":$nick!") && l.contains(" JOIN ") }
            ui.peerGot(peer, "auto-join", cond = joined)
            ui.until("channel joined") { ui.channel(server.id, chan)?.isJoined == true }
            assertEquals(UserStatus.NONE to UserStatus.DEFINITIVE, ui.user(server.id, "ca2x${ui.s}")!!.let { it.ignoreStatus to it.silenceStatus })

            val quit = { l: String -> l.startsWith(":$nick!") && l.contains(" QUIT ") }
            rule.onNodeWithTag("disconnect_$name").performClick()
            ui.peerGot(peer, "QUIT", cond = quit)
            ui.until("engine dropped") { ui.vm.engines.value[server.id] == null }

            rule.onNodeWithTag("menu_main").performClick()
            rule.onNodeWithText(ui.str(R.string.connect_recents)).performClick()
            ui.peerGot(peer, "second auto-join", 2, joined)

            rule.onNodeWithTag("menu_main").performClick()
            rule.onNodeWithText(ui.str(R.string.exit_app)).performClick()
            ui.peerGot(peer, "second QUIT", 2, quit)
            assertTrue(rule.activity.isFinishing)
        }
    }

    /** Job 3: join dialog, topic, users by rank, NICK/MODE events in the room, leave, and 474 on a banned room. */
    @Test
    fun rooms() {
        val nick = "ca3n${ui.s}"; val chan = "#ca3${ui.s}"; val banned = "#ca3b${ui.s}"; val name = "ca3s${ui.s}"
        IrcPeer("ca3p${ui.s}").use { peer ->
            peer.send("JOIN $chan"); peer.send("TOPIC $chan :topic ${ui.s}")
            peer.send("JOIN $banned"); peer.send("MODE $banned +b $nick!*@*"); peer.await("+b $nick")
            val server = ui.addAndConnect(name, nick)
            ui.joinRoom(name, chan)
            ui.until("topic shown") { ui.shows("topic ${ui.s}") }
            ui.until("joined") { ui.channel(server.id, chan)?.isJoined == true }

            peer.send("NICK ca3q${ui.s}")
            ui.until("nick event in room") { ui.shows("* ca3p${ui.s} is now known as ca3q${ui.s}") }
            peer.send("MODE $chan +v $nick")
            ui.until("mode event in room") { ui.shows("+v $nick", substring = true) }
            rule.onNodeWithTag("users_toggle").performClick()
            ui.until("users by rank") { ui.textsTagged("user_") == listOf("@ca3q${ui.s}", "+$nick") }

            rule.onNodeWithTag("room_menu").performClick()
            rule.onNodeWithText(ui.str(R.string.leave_channel)).performClick()
            ui.peerGot(peer, "PART") { it.startsWith(":$nick!") && it.contains(" PART $chan") }
            ui.until("parted") { ui.channel(server.id, chan)?.isJoined == false }

            ui.joinRoom(name, banned)
            ui.until("ban message") { "You are BANNED from channel $banned" in ui.texts(server.id, "Status") }
            ui.until("banned flag") { ui.channel(server.id, banned)?.isBanned == true }
        }
    }
}
