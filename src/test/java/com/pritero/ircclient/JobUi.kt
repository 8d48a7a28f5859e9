package com.pritero.ircclient

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.pritero.ircclient.core.IrcEngine
import com.pritero.ircclient.data.local.AppDatabase
import com.pritero.ircclient.data.local.entities.ServerEntity
import com.pritero.ircclient.ui.chats.ChatsViewModel
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * Drives MainActivity's screens for the job tests of this package. Made as a field of the test class, so before
 * the rule starts the activity: it drops AppDatabase's singleton, and each job starts from a new empty database
 * (settings row written with defaults), as after a fresh install.
 */
internal class JobUi(val rule: AndroidComposeTestRule<*, out ComponentActivity>) {
    init {
        // Clears AppDatabase's static "instance" through reflection, so the activity builds a
        // fresh database. This must run before the rule launches the activity.
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Looked up on each access, so it is always the current activity's view model.
     */
    val vm get() = ViewModelProvider(rule.activity)[ChatsViewModel::class.java]
    val repo get() = vm.repository
    /**
     * Microseconds mod 1,000,000, at most six digits, added to nicks and channels so reruns don't
     * reuse names; for example nanoTime 123456789012345 gives "789012".
     */
    val suffix = (System.nanoTime() / 1000 % 1_000_000).toString()

    /** Waits (running the main looper, where the view model sends from) for a line [peer] received containing [text]. */
    fun got(peer: IrcPeer, text: String): String {
        until("${peer.nick} got $text") { peer.lines.any { text in it } }
        return peer.lines.first { text in it }
    }

    fun str(id: Int) = rule.activity.getString(id)

    /**
     * Waits for [cond], running the main looper and advancing its clock and Compose's by frames in between (the
     * app's coroutines, and flows collected by the screens, need them).
     */
    fun until(what: String, ms: Long = 20_000, more: () -> Any = {}, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (true) {
            // waitForIdle first, so cond sees the latest composition. [more] is evaluated only on
            // timeout.
            rule.waitForIdle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timeout: $what ${more()}")
            // About one frame on the main looper, then Compose's clock. The sleep gives socket
            // threads time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            rule.mainClock.advanceTimeByFrame()
            Thread.sleep(20)
        }
    }

    /**
     * Exact match by default; with [substring], any node whose text contains [text].
     */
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

    /**
     * Clears before typing, so the field ends up holding exactly [text], whatever it held before.
     */
    fun type(tag: String, text: String) = rule.onNodeWithTag(tag).performTextClearance().also { rule.onNodeWithTag(tag).performTextInput(text) }

    /** Adds a server through the main menu's dialog and returns its row. */
    fun addServer(name: String, nick: String): ServerEntity {
        rule.onNodeWithTag("menu_main").performClick()
        rule.onNodeWithText(str(R.string.add_new)).performClick()
        type("server_name", name); type("server_host", "127.0.0.1"); type("server_port", "6667"); type("server_nick", nick)
        rule.onNodeWithTag("server_save").performClick()
        // Saving is asynchronous, so this waits for the row to reach allServers.
        until("server $name stored") { vm.allServers.value.any { it.name == name } }
        return vm.allServers.value.first { it.name == name }
    }

    /**
     * False as long as no engine exists for [id].
     */
    fun registered(id: Long) = vm.engines.value[id]?.status?.value == IrcEngine.ConnectionStatus.REGISTERED

    fun addAndConnect(name: String, nick: String): ServerEntity = addServer(name, nick).also {
        rule.onNodeWithTag("connect_$name").performClick()
        until("$nick registered") { registered(it.id) }
    }

    /** From the home screen: the join dialog for a channel, the new-private dialog for a nick; the chat opens. */
    fun openChat(name: String, target: String) {
        val channel = target.startsWith("#")
        tap(if (channel) "join_$name" else "private_$name")
        type(if (channel) "join_name" else "private_nick", target)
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

    /** Scrolls the lazy list holding a node into view (the last list first: dialogs come last). */
    fun scrollTo(text: String, matcher: SemanticsMatcher = hasText(text)) {
        val lists = rule.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes()
        for (node in lists.reversed()) {
            // Tries each list, last first, and stops at the first one that can reach [matcher]; if
            // none can, nothing scrolls and no error is raised.
            if (runCatching { rule.onNode(SemanticsMatcher("id") { it.id == node.id }).performScrollToNode(matcher) }.isSuccess) return
        }
    }

    /** Clicks the node tagged tag, scrolling it into view first. */
    fun tap(tag: String) {
        // A lazy list composes only visible items, so a missing node is scrolled to first.
        if (rule.onAllNodesWithTag(tag).fetchSemanticsNodes().isEmpty()) scrollTo(tag, hasTestTag(tag))
        // performScrollTo fails for nodes outside a scrollable parent, and that failure is
        // ignored.
        rule.onNodeWithTag(tag).apply { runCatching { performScrollTo() } }.performClick()
    }

    /** Clickable nodes matching which on the row of the node showing text, left to right. */
    fun inRowOf(text: String, which: SemanticsMatcher): List<SemanticsMatcher> {
        // Walks up to the root, so only nodes in the same window (a dialog or the activity) are
        // compared.
        fun SemanticsNode.top(): SemanticsNode = parent?.top() ?: this
        // Uses the last node showing [text], and throws if there is none.
        val node = rule.onAllNodesWithText(text).fetchSemanticsNodes().last()
        val row = node.boundsInRoot
        // Counts as being in the row when its bounds overlap the row's vertical span.
        return rule.onAllNodes(which).fetchSemanticsNodes()
            .filter { it.top().id == node.top().id && it.boundsInRoot.top < row.bottom && it.boundsInRoot.bottom > row.top }
            .sortedBy { it.boundsInRoot.left }
            .map { n -> SemanticsMatcher("node ${n.id}") { it.id == n.id } }
    }
}
