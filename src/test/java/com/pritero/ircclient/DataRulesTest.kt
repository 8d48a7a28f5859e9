/*
 * Checks repository queries against an in-memory Room database built from AppDatabase. A single
 * server gets messages, channels and users; the test then checks the active-targets list, storage
 * of the encryption key, the history page cap and clearing.
 */
package com.pritero.ircclient

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.pritero.ircclient.data.local.AppDatabase
import com.pritero.ircclient.data.local.entities.MessageEntity
import com.pritero.ircclient.data.local.entities.ServerEntity
import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.data.repository.IrcRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The committed DAO queries the chat screens rest on. */
@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    /**
     * Each test instance gets its own in-memory database, closed at the end of the test.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Application>(), AppDatabase::class.java).build()
    private val repo = IrcRepository(db)

    @Test
    fun activeTargetsAndHistoryQueries() = runBlocking {
        val sid = repo.insertServer(ServerEntity(name = "tr", host = "127.0.0.1", nickname = "trme"))
        // Two channel names differing only in case, a lower-case status, and a WHOIS
        // pseudo-target, with timestamps 100 to 103.
        for ((i, target) in listOf("#TR", "#tr", "status", "WHOIS trx").withIndex()) {
            repo.insertMessage(MessageEntity(serverId = sid, target = target, sender = "s", text = "m$i", timestamp = 100L + i))
        }
        // A joined channel with no messages is listed; a topic-only channel never joined or
        // visited is not.
        repo.setChannelJoined(sid, "#trjoined", true)
        repo.setChannelTopic(sid, "#trold", "not joined, never visited")
        // The increment on "#Tr" must land on the same row as "#tr", giving that row unread 1.
        repo.incrementChannelUnread(sid, "#Tr")
        // lastVisited is set under "TrPal" and unread raised twice under "trpal"; one row "trpal"
        // must carry unread 2.
        repo.setUserLastVisited(sid, "TrPal", 5000)
        repeat(2) { repo.incrementUserUnread(sid, "trpal") }
        // A lastVisited of 10 against 5000 puts trkey second, after trpal.
        repo.insertUser(UserEntity(nickname = "trkey", serverId = sid, encryptionKey = "plainkey", lastVisited = 10))

        val targets = repo.getAllActiveTargets().first()
        // One row per target whatever its case; "Status" keeps its form; WHOIS pseudo-targets and idle channels stay out.
        assertEquals(listOf("trpal", "trkey"), targets.take(2).map { it.target }) // most recently visited first
        assertEquals(setOf("trpal", "trkey", "#tr", "Status", "#trjoined"), targets.map { it.target }.toSet())
        assertEquals(5, targets.size)
        assertEquals(2, targets.first { it.target == "trpal" }.unreadCount)
        assertEquals(1, targets.first { it.target == "#tr" }.unreadCount)
        // The key is kept encrypted at rest and comes back plain through the repository.
        assertNotEquals("plainkey", targets.first { it.target == "trkey" }.encryptionKey)
        assertEquals("plainkey", repo.getUser("TRKEY", sid)!!.encryptionKey)

        // 160 lines with timestamps 1000 to 1159; a page holds 150, and the first one is l159.
        repeat(160) { repo.insertMessage(MessageEntity(serverId = sid, target = "#trlong", sender = "s", text = "l$it", timestamp = 1000L + it)) }
        val page = repo.getMessagesForTarget(sid, "#trlong").first()
        assertEquals(150 to "l159", page.size to page.first().text) // newest first, capped at 150
        repo.clearHistory(sid, "#trlong")
        assertEquals(0, repo.getMessagesForTarget(sid, "#trlong").first().size)
        db.close()
    }
}
