package com.pritero.ircclient

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.pritero.ircclient.core.IrcEngine
import com.pritero.ircclient.core.security.EncryptionManager
import com.pritero.ircclient.data.local.entities.MessageType
import com.pritero.ircclient.data.local.entities.ServerEntity
import com.pritero.ircclient.ui.chats.ChatsViewModel
import com.pritero.ircclient.ui.chats.FsrStatus
import com.pritero.ircclient.ui.main.MainActivity
import java.io.File
import java.net.ServerSocket
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

internal typealias MainRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

internal val MainRule.vm get() = ViewModelProvider(activity)[ChatsViewModel::class.java]
internal fun MainRule.str(id: Int): String = activity.getString(id)
internal fun gcSuffix() = (System.nanoTime() / 1000 % 1_000_000).toString()

/**
 * Waits until cond holds, running the main looper and advancing its clock and Compose's by frames (rule.waitUntil
 * alone does neither; the app's coroutines, and flows collected by the screens, need them).
 */
internal fun MainRule.await(what: String, ms: Long = 20_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (!cond()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timeout: $what")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        mainClock.advanceTimeByFrame()
        waitForIdle()
        Thread.sleep(20)
    }
}

/** Adds a server for nick on the local ngircd and connects it; returns its id once registered. */
internal fun MainRule.connect(nick: String): Long {
    vm.addServer(ServerEntity(name = nick, host = "127.0.0.1", port = 6667, nickname = nick))
    val servers = { runBlocking { vm.repository.servers.first() } }
    await("server $nick") { servers().any { it.nickname == nick } }
    val server = servers().first { it.nickname == nick }
    vm.connectServer(server)
    await("registered $nick") { vm.ircManager.getEngine(server.id)?.status?.value == IrcEngine.ConnectionStatus.REGISTERED }
    return server.id
}

/** From the home screen: join dialog for a channel, new-private dialog for a nick; the chat opens. */
internal fun MainRule.openChat(serverName: String, target: String) {
    val channel = target.startsWith("#")
    tap(if (channel) "join_$serverName" else "private_$serverName")
    onNodeWithTag(if (channel) "join_name" else "private_nick").performTextInput(target)
    onNodeWithTag("dialog_confirm").performClick()
    waitForIdle()
}

/** Waits (running the main looper, which the app's coroutines need) for a line the peer received. */
internal fun MainRule.got(peer: IrcPeer, text: String): String {
    await("${peer.nick} got $text") { peer.lines.any { text in it } }
    return peer.lines.first { text in it }
}

internal fun MainRule.statusLines(serverId: Long): List<String> =
    runBlocking { vm.repository.getMessagesForTarget(serverId, "Status").first() }.map { it.text }

/** Scrolls the lazy list holding a node into view (the last list first: dialogs come last). */
internal fun MainRule.scrollTo(text: String, matcher: SemanticsMatcher = hasText(text)) {
    val lists = onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes()
    for (node in lists.reversed()) {
        if (runCatching { onNode(SemanticsMatcher("id") { it.id == node.id }).performScrollToNode(matcher) }.isSuccess) return
    }
}

/** Clicks the node tagged tag, scrolling it into view first. */
internal fun MainRule.tap(tag: String) {
    if (onAllNodesWithTag(tag).fetchSemanticsNodes().isEmpty()) scrollTo(tag, hasTestTag(tag))
    onNodeWithTag(tag).apply { runCatching { performScrollTo() } }.performClick()
}

/** Clickable nodes matching which on the row of the node showing text, left to right. */
internal fun MainRule.inRowOf(text: String, which: SemanticsMatcher): List<SemanticsMatcher> {
    fun SemanticsNode.top(): SemanticsNode = parent?.top() ?: this
    val node = onAllNodesWithText(text).fetchSemanticsNodes().last()
    val row = node.boundsInRoot
    return onAllNodes(which).fetchSemanticsNodes()
        .filter { it.top().id == node.top().id && it.boundsInRoot.top < row.bottom && it.boundsInRoot.bottom > row.top }
        .sortedBy { it.boundsInRoot.left }
        .map { n -> SemanticsMatcher("node ${n.id}") { it.id == n.id } }
}

/** Jobs 13 (media), 14 (FSR file transfer) and 19 (logs), from MainActivity against ngircd and the stubs server. */
@RunWith(RobolectricTestRunner::class)
class MediaAndTransferJobsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun clearServers() = runBlocking { rule.vm.repository.servers.first().forEach { rule.vm.repository.deleteServer(it) } }

    @After fun disconnect() = rule.vm.disconnectAll()

    private fun attach(path: String, button: String) {
        rule.onNodeWithContentDescription(rule.str(R.string.attach_file)).performClick()
        rule.onNodeWithTag("attach_path").performTextInput(path)
        rule.onNodeWithTag(button).performClick()
    }

    @Test
    fun mediaIsUploadedToTheChosenHostLinkedAndReceivedAsImageVoiceFile() {
        val s = gcSuffix()
        val me = "gcM$s"
        IrcPeer("gcMp$s").use { peer ->
            val id = rule.connect(me)
            rule.onNodeWithText(rule.str(R.string.nav_settings)).performClick()
            rule.tap("provider_litterbox")
            rule.await("provider") { rule.vm.settingsState.value.mediaProvider == "litterbox" }
            rule.onNodeWithContentDescription("Back").performClick()

            rule.openChat(me, peer.nick)
            val bytes = byteArrayOf(7, 1, 2, 3, 9)
            val pic = File(rule.activity.cacheDir, "gc$s.png").apply { writeBytes(bytes) }
            attach(pic.absolutePath, "attach_media")
            val media = System.getProperty("ircclient.media") // the stubs/ server, set by the pom
            val line = rule.got(peer, "PRIVMSG ${peer.nick} :Med1:[MEDIA:IMAGE:$media/litterbox/")
            val url = line.substringAfter("[MEDIA:IMAGE:").removeSuffix("]")
            assertArrayEquals(bytes, URL(url).readBytes())

            // the peer sends the link back, and a voice note and a file by bare name (Med1 = catbox, Med2 = litterbox)
            peer.send("PRIVMSG $me :Med1:[MEDIA:IMAGE:$url]")
            peer.send("PRIVMSG $me :Med1:[MEDIA:VOICE:v$s.ogg]")
            peer.send("PRIVMSG $me :Med2:[MEDIA:FILE:d$s.pdf]")
            val voice = "https://files.catbox.moe/v$s.ogg"
            val doc = "https://litterbox.catbox.moe/d$s.pdf"
            rule.await("media shown") { rule.onAllNodesWithText(doc).fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText(voice).assertExists()
            assertTrue(rule.onAllNodesWithContentDescription(url).fetchSemanticsNodes().isNotEmpty()) // the image
            val received = runBlocking { rule.vm.getMessages(id, peer.nick).first() }.filter { it.sender == peer.nick }
            assertEquals(
                setOf(Triple(MessageType.IMAGE, url, url), Triple(MessageType.VOICE, voice, voice), Triple(MessageType.FILE, doc, doc)),
                received.map { Triple(it.type, it.mediaUri, it.text) }.toSet(),
            )

            // a file that cannot be read is not sent; the failure goes to Status
            attach("/nonexistent/gc$s.png", "attach_media")
            rule.await("upload error") { rule.statusLines(id).contains("Error: Fallo al subir archivo multimedia (litterbox)") }
            assertEquals(1, peer.lines.count { it.contains(":Med1:") })

            // catbox takes it through its own form too
            rule.vm.updateSettings(rule.vm.settingsState.value.copy(mediaProvider = "catbox"))
            rule.await("catbox") { rule.vm.settingsState.value.mediaProvider == "catbox" }
            attach(pic.absolutePath, "attach_media")
            assertArrayEquals(bytes, URL(rule.got(peer, "[MEDIA:IMAGE:$media/files/").substringAfter("[MEDIA:IMAGE:").removeSuffix("]")).readBytes())

            // with a key shared with the peer, only the file's name goes out, encrypted (Enc1)
            peer.send("PRIVMSG $me :FENIX_SECURE_KEY:k$s")
            rule.await("key") { runBlocking { rule.vm.repository.getUser(peer.nick, id) }?.encryptionKey == "k$s" }
            attach(pic.absolutePath, "attach_media")
            val sealed = rule.got(peer, "PRIVMSG ${peer.nick} :Enc1:").substringAfter(":Enc1:")
            assertTrue(EncryptionManager.decrypt(sealed, "k$s")!!.matches(Regex("\\[MEDIA:IMAGE:[0-9a-f]{8}\\.png]")))
        }
    }

    @Test
    fun fsrStreamsAFileBetweenTwoEnginesAndReportsErrorsToStatus() {
        val s = gcSuffix()
        val a = rule.connect("gcFa$s")
        val b = rule.connect("gcFb$s")
        rule.openChat("gcFa$s", "gcFb$s")
        val file = File(rule.activity.cacheDir, "gc$s.txt").apply { writeText("fsr payload $s\n".repeat(4000)) }
        attach(file.absolutePath, "attach_fsr")

        rule.await("offer") { rule.vm.fsrOffers.value.any { it.serverId == b && it.fileName == file.name } }
        rule.onNodeWithText("FSR: ${file.name}").assertExists()
        rule.onNodeWithTag("fsr_accept").performClick()
        rule.await("complete", 30_000) { rule.vm.completedTransfer.value != null }
        rule.onNodeWithText(rule.str(R.string.transfer_complete)).assertExists()
        val saved = File(rule.vm.completedTransfer.value!!)
        assertEquals(file.readText(), saved.readText())
        // one app holds both ends here, so the session's state is the receiver's
        rule.await("state") { rule.vm.fsrStates.value.values.any { it.status == FsrStatus.COMPLETED && it.progress == 1f && it.savedFilePath == saved.absolutePath } }
        rule.await("status lines") {
            "FSR: File ${file.name} sent successfully." in rule.statusLines(a) &&
                "FSR: ${file.name} received, saved to ${saved.absolutePath}" in rule.statusLines(b)
        }

        // a peer that sends half its file and closes: the open chat shows the progress, then the error; Status gets it too
        rule.onNodeWithText(rule.str(R.string.close)).performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        IrcPeer("gcFp$s").use { peer ->
            ServerSocket(0).use { server ->
                rule.openChat("gcFb$s", peer.nick)
                peer.send("PRIVMSG gcFb$s :\u0001FSR x$s half.txt 1000 127.0.0.1 ${server.localPort}\u0001")
                rule.await("offer") { rule.vm.fsrOffers.value.any { it.sessionId == "x$s" } }
                rule.onNodeWithTag("fsr_accept").performClick()
                server.accept().use { socket ->
                    socket.getOutputStream().write(ByteArray(500))
                    rule.await("progress") { rule.onAllNodesWithText("FSR: half.txt 50%").fetchSemanticsNodes().isNotEmpty() }
                    rule.onNodeWithTag("fsr_progress").assertExists()
                }
                rule.await("error shown") { rule.onAllNodesWithText("FSR: half.txt: Transfer incomplete: 500 of 1000 bytes").fetchSemanticsNodes().isNotEmpty() }
                rule.await("fsr error") { rule.statusLines(b).any { it.startsWith("FSR Error:") } }
            }
        }
    }

    @Test
    fun roomWithSavingOnIsLoggedAndTheViewerListsOpensAndDeletesTheFile() {
        val s = gcSuffix()
        val me = "gcL$s"
        val chan = "#gcl$s"
        IrcPeer("gcLp$s").use { peer ->
            val id = rule.connect(me)
            rule.openChat(me, chan)
            rule.await("joined") { rule.vm.ircManager.getEngine(id)!!.channelUsers.value[chan]?.isNotEmpty() == true }
            peer.send("JOIN $chan")
            rule.got(peer, " 366 ")
            rule.onNodeWithTag("room_menu").performClick()
            rule.onNodeWithText(rule.str(R.string.save_log)).performClick()
            rule.await("saveLog") { runBlocking { rule.vm.repository.getChannel(id, chan) }?.saveLog == true }

            rule.onNodeWithTag("message_input").performTextInput("hola log $s")
            rule.onNodeWithTag("send").performClick()
            rule.got(peer, "PRIVMSG $chan :hola log $s")
            peer.send("PRIVMSG $chan :respuesta $s")
            val log = File(rule.activity.filesDir, "logs/127.0.0.1_$chan.log")
            rule.await("log lines") { log.exists() && log.readText().let { "<gcLp$s> respuesta $s" in it && "<$me> hola log $s" in it } }

            rule.onNodeWithContentDescription("Back").performClick()
            rule.onNodeWithText(rule.str(R.string.nav_settings)).performClick()
            rule.tap("section_logs")
            rule.onNodeWithText(log.name).performClick()
            rule.onNodeWithText("<gcLp$s> respuesta $s", substring = true).assertExists()
            // file view: back arrow, then the delete action
            rule.onAllNodes(androidx.compose.ui.test.hasClickAction())[1].performClick()
            rule.waitForIdle()
            assertFalse(log.exists())
            rule.onNodeWithText(log.name).assertDoesNotExist()
        }
    }
}
