/*
 * Drives MainActivity through Compose UI actions and checks three paths. The first sends media
 * attachments to the chosen upload provider and receives media links from a peer. The second runs
 * an FSR file transfer between two servers in the same app, then a transfer that fails. The third
 * logs a channel and uses the log viewer in Settings. Each test builds its nicks, channels and
 * file names from ui.suffix, connects with ui.addAndConnect, then alternates clicks with ui.until
 * waits on view-model or repository state, because the IRC replies come back asynchronously.
 * IrcPeer plays the other IRC user: the tests push raw lines with send and read what the app sent
 * with ui.got or peer.lines.
 */
package com.pritero.ircclient

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.pritero.ircclient.core.security.EncryptionManager
import com.pritero.ircclient.data.local.entities.MessageType
import com.pritero.ircclient.ui.chats.FsrStatus
import com.pritero.ircclient.ui.main.MainActivity
import java.io.File
import java.net.ServerSocket
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Media, FSR file transfer and logs, from MainActivity against ngircd and the stubs server. */
@RunWith(RobolectricTestRunner::class)
class MediaAndTransferJobsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * ui is built from rule, so it has to be declared after rule for the property initializers to
     * see a created rule.
     */
    private val ui = JobUi(rule)

    /**
     * JUnit runs this after every test, whether it passes or fails, so connections from one test
     * do not carry into the next.
     */
    @After fun disconnect() = ui.vm.disconnectAll()

    /**
     * Types a file path into the attach dialog and presses the button with the given tag. In the
     * tests below, "attach_media" uploads the file and sends its link, and "attach_fsr" offers the
     * file over FSR.
     */
    private fun attach(path: String, button: String) {
        rule.onNodeWithContentDescription(ui.str(R.string.attach_file)).performClick()
        rule.onNodeWithTag("attach_path").performTextInput(path)
        rule.onNodeWithTag(button).performClick()
    }

    @Test
    fun mediaIsUploadedToTheChosenHostLinkedAndReceivedAsImageVoiceFile() {
        val s = ui.suffix
        // me is both the server entry's name and the nick, so openChat(me, ...) selects this
        // server.
        val me = "gcM$s"
        IrcPeer("gcMp$s").use { peer ->
            val id = ui.addAndConnect(me, me).id
            rule.onNodeWithText(ui.str(R.string.nav_settings)).performClick()
            ui.tap("provider_litterbox")
            // The wait on settingsState makes sure the new provider is in place before the upload
            // below reads it.
            ui.until("provider") { ui.vm.settingsState.value.mediaProvider == "litterbox" }
            rule.onNodeWithContentDescription("Back").performClick()

            ui.openChat(me, peer.nick)
            // The bytes are compared after a round trip through the media server, so only the
            // content matters, not whether the .png is a real image.
            val bytes = byteArrayOf(7, 1, 2, 3, 9)
            val pic = File(rule.activity.cacheDir, "gc$s.png").apply { writeBytes(bytes) }
            attach(pic.absolutePath, "attach_media")
            val media = System.getProperty("ircclient.media") // the stubs/ server, set by the pom
            // ui.got returns the peer's received line that starts with this prefix, which shows
            // that a litterbox upload lands under the media server's /litterbox/ path.
            val line = ui.got(peer, "PRIVMSG ${peer.nick} :Med1:[MEDIA:IMAGE:$media/litterbox/")
            // Takes the text after the marker and drops the closing bracket, e.g.
            // "...[MEDIA:IMAGE:X/litterbox/a.png]" gives "X/litterbox/a.png".
            val url = line.substringAfter("[MEDIA:IMAGE:").removeSuffix("]")
            assertArrayEquals(bytes, URL(url).readBytes())

            // the peer sends the link back, and a voice note and a file by bare name (Med1 = catbox, Med2 = litterbox)
            peer.send("PRIVMSG $me :Med1:[MEDIA:IMAGE:$url]")
            peer.send("PRIVMSG $me :Med1:[MEDIA:VOICE:v$s.ogg]")
            peer.send("PRIVMSG $me :Med2:[MEDIA:FILE:d$s.pdf]")
            // Bare names resolve against the provider base that the marker's digit selects: Med1
            // for the voice note and Med2 for the file.
            val voice = "https://files.catbox.moe/v$s.ogg"
            val doc = "https://litterbox.catbox.moe/d$s.pdf"
            // Only the FILE link, the last line the peer sent, is waited for; the voice and image
            // checks below assume the earlier lines are shown by then.
            ui.until("media shown") { rule.onAllNodesWithText(doc).fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText(voice).assertExists()
            // An image is rendered as a node whose content description is its URL, not as text.
            assertTrue(rule.onAllNodesWithContentDescription(url).fetchSemanticsNodes().isNotEmpty()) // the image
            // The first emission of getMessages is the stored list, and filtering by sender drops
            // the app's own upload line. Each received media line keeps the resolved URL in both
            // mediaUri and text.
            val received = runBlocking { ui.vm.getMessages(id, peer.nick).first() }.filter { it.sender == peer.nick }
            assertEquals(
                setOf(Triple(MessageType.IMAGE, url, url), Triple(MessageType.VOICE, voice, voice), Triple(MessageType.FILE, doc, doc)),
                received.map { Triple(it.type, it.mediaUri, it.text) }.toSet(),
            )

            // a file that cannot be read is not sent; the failure goes to Status
            attach("/nonexistent/gc$s.png", "attach_media")
            // The path does not exist, so the upload under the current provider (litterbox) fails
            // and the error text names that provider.
            ui.until("upload error") { ui.texts(id, "Status").contains("Error: Fallo al subir archivo multimedia (litterbox)") }
            // The count stays at 1, which is the first upload, so the failed attach sent no
            // message.
            assertEquals(1, peer.lines.count { it.contains(":Med1:") })

            // catbox takes it through its own form too
            ui.vm.updateSettings(ui.vm.settingsState.value.copy(mediaProvider = "catbox"))
            // Here the provider is changed through the view model rather than the Settings screen,
            // and the wait confirms the change before the next attach.
            ui.until("catbox") { ui.vm.settingsState.value.mediaProvider == "catbox" }
            // The peer row's lastVisited, read before the catbox upload, is the baseline for the
            // wait after it.
            val visited = ui.user(id, peer.nick)!!.lastVisited
            attach(pic.absolutePath, "attach_media")
            // A catbox upload is served under /files/ on the media server, and the bytes fetched
            // back must match.
            assertArrayEquals(bytes, URL(ui.got(peer, "[MEDIA:IMAGE:$media/files/").substringAfter("[MEDIA:IMAGE:").removeSuffix("]")).readBytes())
            // the peer answers once the app has stored its own line (both write the peer's user row)
            ui.until("own line stored") { ui.user(id, peer.nick)!!.lastVisited > visited }

            // with a key shared with the peer, the whole link goes out encrypted (Enc1), and the peer can fetch it
            peer.send("PRIVMSG $me :FENIX_SECURE_KEY:k$s")
            // The key comes in as a peer line and is stored in the peer's user row, which is read
            // here through the repository.
            ui.until("key") { runBlocking { ui.repo.getUser(peer.nick, id) }?.encryptionKey == "k$s" }
            attach(pic.absolutePath, "attach_media")
            // With a key in place the marker is Enc1 instead of Med1, and everything after it is
            // ciphertext.
            val sealed = ui.got(peer, "PRIVMSG ${peer.nick} :Enc1:").substringAfter(":Enc1:")
            // Decrypting with the shared key gives back the plain media marker; the !! turns a
            // failed decrypt into a test failure.
            val link = EncryptionManager.decrypt(sealed, "k$s")!!
            assertTrue(link.startsWith("[MEDIA:IMAGE:$media/files/"))
            assertArrayEquals(bytes, URL(link.substringAfter("[MEDIA:IMAGE:").removeSuffix("]")).readBytes())
        }
    }

    @Test
    fun fsrStreamsAFileBetweenTwoEnginesAndReportsErrorsToStatus() {
        val s = ui.suffix
        // Two server entries in one app, each with its own nick: a sends and b receives.
        val a = ui.addAndConnect("gcFa$s", "gcFa$s").id
        val b = ui.addAndConnect("gcFb$s", "gcFb$s").id
        ui.openChat("gcFa$s", "gcFb$s")
        // One line repeated 4000 times; the saved copy must match it character for character.
        val file = File(rule.activity.cacheDir, "gc$s.txt").apply { writeText("fsr payload $s\n".repeat(4000)) }
        attach(file.absolutePath, "attach_fsr")

        // The offer must appear in b's fsrOffers, matched by server id and file name, before the
        // UI check and the accept.
        ui.until("offer") { ui.vm.fsrOffers.value.any { it.serverId == b && it.fileName == file.name } }
        ui.until("offer shown") { ui.shows("FSR: ${file.name}") }
        rule.onNodeWithTag("fsr_accept").performClick()
        // A 30 s timeout covers the whole transfer, and completedTransfer holds the saved file's
        // path once it is done.
        ui.until("complete", 30_000) { ui.vm.completedTransfer.value != null }
        rule.onNodeWithText(ui.str(R.string.transfer_complete)).assertExists()
        val saved = File(ui.vm.completedTransfer.value!!)
        assertEquals(file.readText(), saved.readText())
        // one app holds both ends here, so the session's state is the receiver's
        ui.until("state") { ui.vm.fsrStates.value.values.any { it.status == FsrStatus.COMPLETED && it.progress == 1f && it.savedFilePath == saved.absolutePath } }
        // Each side reports to its own server's Status: a reports the send, and b reports the
        // receive with the saved path.
        ui.until("status lines") {
            "FSR: File ${file.name} sent successfully." in ui.texts(a, "Status") &&
                "FSR: ${file.name} received, saved to ${saved.absolutePath}" in ui.texts(b, "Status")
        }

        // a peer that sends half its file and closes: the open chat shows the progress, then the error; Status gets it too
        rule.onNodeWithText(ui.str(R.string.close)).performClick()
        // Closes the completion dialog and leaves the chat before the second case.
        rule.onNodeWithContentDescription("Back").performClick()
        IrcPeer("gcFp$s").use { peer ->
            ServerSocket(0).use { server ->
                ui.openChat("gcFb$s", peer.nick)
                peer.send("PRIVMSG gcFb$s :\u0001FSR x$s half.txt 1000 127.0.0.1 ${server.localPort}\u0001")
                ui.until("offer shown") { ui.shows("FSR: half.txt") }
                rule.onNodeWithTag("fsr_accept").performClick()
                // accept blocks until the app connects after fsr_accept.
                server.accept().use { socket ->
                    socket.getOutputStream().write(ByteArray(500))
                    // Only 500 of the declared 1000 bytes are written, so the progress shows
                    // 500/1000 = 50%.
                    ui.until("progress") { rule.onAllNodesWithText("FSR: half.txt 50%").fetchSemanticsNodes().isNotEmpty() }
                    rule.onNodeWithTag("fsr_progress").assertExists()
                }
                // Leaving the socket's use block closes it, so the stream ends at 500 bytes and
                // the error names both counts.
                ui.until("error shown") { rule.onAllNodesWithText("FSR: half.txt: Transfer incomplete: 500 of 1000 bytes").fetchSemanticsNodes().isNotEmpty() }
                ui.until("fsr error") { ui.texts(b, "Status").any { it.startsWith("FSR Error:") } }
            }
        }
    }

    @Test
    fun roomWithSavingOnIsLoggedAndTheViewerListsOpensAndDeletesTheFile() {
        val s = ui.suffix
        val me = "gcL$s"
        val chan = "#gcl$s"
        IrcPeer("gcLp$s").use { peer ->
            val id = ui.addAndConnect(me, me).id
            ui.openChat(me, chan)
            // The join is confirmed through the engine's user list for the channel before the peer
            // joins.
            ui.until("joined") { ui.vm.ircManager.getEngine(id)!!.channelUsers.value[chan]?.isNotEmpty() == true }
            peer.send("JOIN $chan")
            // 366 ends the NAMES reply to the peer's JOIN, so the peer is in the channel before
            // any lines are exchanged.
            ui.got(peer, " 366 ")
            rule.onNodeWithTag("room_menu").performClick()
            rule.onNodeWithText(ui.str(R.string.save_log)).performClick()
            // saveLog is read from the stored channel row, which confirms the menu toggle was
            // saved before any message is sent.
            ui.until("saveLog") { runBlocking { ui.repo.getChannel(id, chan) }?.saveLog == true }

            rule.onNodeWithTag("message_input").performTextInput("hola log $s")
            rule.onNodeWithTag("send").performClick()
            ui.got(peer, "PRIVMSG $chan :hola log $s")
            peer.send("PRIVMSG $chan :respuesta $s")
            val log = File(rule.activity.filesDir, "logs/127.0.0.1_$chan.log")
            // Both directions appear in the file as "<nick> text" lines.
            ui.until("log lines") { log.exists() && log.readText().let { "<gcLp$s> respuesta $s" in it && "<$me> hola log $s" in it } }

            rule.onNodeWithContentDescription("Back").performClick()
            rule.onNodeWithText(ui.str(R.string.nav_settings)).performClick()
            ui.tap("section_logs")
            // The logs section lists the file by name, and tapping it shows its content.
            rule.onNodeWithText(log.name).performClick()
            rule.onNodeWithText("<gcLp$s> respuesta $s", substring = true).assertExists()
            // file view: back arrow, then the delete action
            rule.onAllNodes(androidx.compose.ui.test.hasClickAction())[1].performClick()
            // waitForIdle lets the delete finish before the file and the list are checked.
            rule.waitForIdle()
            assertFalse(log.exists())
            rule.onNodeWithText(log.name).assertDoesNotExist()
        }
    }
}
