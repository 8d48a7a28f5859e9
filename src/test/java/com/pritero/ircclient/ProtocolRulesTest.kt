/*
 * Runs the app's IrcManager and IrcEngine against a scripted IRC server on a loopback port under
 * Robolectric, plus one plain test of IrcMessage.parse. FakeIrcRig builds an in-memory Room
 * database, a repository and a manager, and stores a server row aimed at its own ServerSocket.
 * After start(), a background reader queues each line the engine sends. Tests alternate next() or
 * await(), which take the engine's lines in order, with say(), which writes the server's reply, so
 * each exchange is checked one step at a time. awaitRule polls the state the engine writes to the
 * database or its own fields, idling the main looper as it goes. close() waits for the manager to
 * drop the engine before it closes the database, and the tests reach it through use {}.
 */
package com.pritero.ircclient

import android.app.Application
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.pritero.ircclient.core.IrcEngine
import com.pritero.ircclient.core.IrcManager
import com.pritero.ircclient.core.model.IrcMessage
import com.pritero.ircclient.data.local.AppDatabase
import com.pritero.ircclient.data.local.entities.ChannelEntity
import com.pritero.ircclient.data.local.entities.MessageEntity
import com.pritero.ircclient.data.local.entities.ServerEntity
import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.data.repository.IrcRepository
import java.io.Writer
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Base64
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Polls [cond] (running the main looper in between) until it holds. */
internal fun awaitRule(what: String, timeoutMs: Long = 10_000, cond: () -> Boolean) {
    // The deadline is in wall-clock time. With the default 10 000 ms and a 30 ms sleep per round,
    // cond is tried at most about 330 times, and fewer when idling takes time.
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // Runs the work queued on Robolectric's main looper, so results posted there are visible
        // before cond is checked.
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        Thread.sleep(30)
    }
    // Reached only when cond never held, and the message names what was awaited.
    throw AssertionError("timeout waiting for $what")
}

/**
 * An engine of the app's own IrcManager talking to a scripted server on a local port: the test
 * reads each line the engine sends and writes the server's side (ngircd has no SASL, and services,
 * tags and hostmasks can be given at will here).
 */
internal class FakeIrcRig(val nick: String, configure: (ServerEntity) -> ServerEntity = { it }) : AutoCloseable {
    val app: Application = ApplicationProvider.getApplicationContext()
    // In-memory, so each rig starts with an empty database and no rows carry over between rigs or
    // tests.
    val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
    val repo = IrcRepository(db)
    val manager = IrcManager(app, repo)
    // Port 0 lets the OS pick a free port, read back as localPort below, and the socket listens on
    // loopback only with a backlog of 1.
    private val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
    private var socket: Socket? = null
    private var out: Writer? = null
    // The reader thread from start() fills this queue, and next() takes the lines in the order the
    // engine sent them.
    private val received = LinkedBlockingQueue<String>()
    // configure may change the row (SASL, alt nick, on-connect commands) before it is inserted,
    // and host and port point the engine at this rig's socket.
    val serverId = runBlocking {
        repo.insertServer(configure(ServerEntity(name = "fake", host = "127.0.0.1", port = server.localPort, nickname = nick)))
    }
    lateinit var engine: IrcEngine

    fun start(): IrcEngine {
        // The row is read back from the repository so it carries its generated id, and first { }
        // throws if no row has that id.
        engine = manager.connect(runBlocking { repo.getAllServers().first() }.first { it.id == serverId })
        // Set before accept, so accept gives up with a SocketTimeoutException after 10 s if the
        // engine never dials in.
        server.soTimeout = 10_000
        val s = server.accept().also { socket = it }
        out = s.getOutputStream().bufferedWriter()
        val reader = s.getInputStream().bufferedReader()
        // The daemon reader queues each line until end of stream (readLine gives null) or a socket
        // error, and it cannot keep the JVM alive.
        Thread { try { while (true) received.add(reader.readLine() ?: break) } catch (_: Exception) {} }.apply { isDaemon = true }.start()
        return engine
    }

    /** Starts and registers without CAP/SASL. */
    fun register(): IrcEngine {
        start()
        assertEquals("CAP LS 302", next())
        // Skips NICK up to the USER line, and the CAP LS is left unanswered.
        await("USER ")
        say(":srv 001 $nick :Welcome", "PING :registered")
        await("PONG :registered") // 001 fully handled (its reset of TEMPORAL states included)
        return engine
    }

    // Each line gets the CRLF ending, and a single flush sends them together. start() must have
    // run first, or out!! throws.
    fun say(vararg lines: String) { lines.forEach { out!!.write(it + "\r\n") }; out!!.flush() }
    fun next(timeoutMs: Long = 10_000): String =
        received.poll(timeoutMs, TimeUnit.MILLISECONDS) ?: throw AssertionError("the engine sent nothing")
    // Drops every line that does not start with the prefix. If no match comes, next() throws after
    // its 10 s wait.
    fun await(start: String): String { while (true) { val l = next(); if (l.startsWith(start)) return l } }
    // Gives only the first value the repository flow emits, that is, the rows stored at the moment
    // of the call.
    fun msgs(target: String): List<MessageEntity> = runBlocking { repo.getMessagesForTarget(serverId, target).first() }

    override fun close() {
        // runCatching keeps a failing close from skipping the rest of the shutdown.
        runCatching { socket?.close() }
        server.close()
        // The database is closed only once the manager lists no engines.
        awaitRule("engine closed") { manager.engines.value.isEmpty() }
        db.close()
    }
}

@RunWith(RobolectricTestRunner::class)
class ProtocolRulesTest {
    @Test
    fun ircMessageParsing() {
        // In the tags, \s gives a space, \: a semicolon and \\ one backslash. A trailing lone
        // backslash is dropped (y=end), and a key without = (flag) maps to an empty string.
        val m = IrcMessage.parse("@time=2024-01-01T00:00:00.000Z;x=a\\sb\\:c\\\\d;flag;y=end\\ :nick!u@h privmsg  #tr :hello  :world \r\n")!!
        assertEquals(mapOf("time" to "2024-01-01T00:00:00.000Z", "x" to "a b;c\\d", "flag" to "", "y" to "end"), m.tags)
        assertEquals("nick!u@h", m.prefix)
        // The lowercase command comes back upper-cased.
        assertEquals("PRIVMSG", m.command)
        // Runs of spaces between middle parameters are skipped. The trailing parameter keeps its
        // inner and final spaces, and only the CRLF is cut.
        assertEquals(listOf("#tr", "hello  :world "), m.parameters)
        // Several spaces after the prefix are skipped as well, and the NAMES list stays one
        // trailing parameter.
        assertEquals(listOf("me", "=", "#tr", "@a +b"), IrcMessage.parse(":srv   353 me = #tr :@a +b")!!.parameters)
        // An empty trailing parameter is kept as "" rather than dropped.
        assertEquals(listOf("#tr", ""), IrcMessage.parse("PRIVMSG #tr :")!!.parameters)
        val ping = IrcMessage.parse("PING abc")!!
        assertNull(ping.prefix); assertEquals(listOf("abc"), ping.parameters)
        assertEquals(emptyList<String>(), IrcMessage.parse("AWAY")!!.parameters)
        // A line with no command (empty, only a prefix, or only tags) parses to null.
        assertNull(IrcMessage.parse(""))
        assertNull(IrcMessage.parse(":srv"))
        assertNull(IrcMessage.parse("@a=b"))
    }

    @Test
    fun capSaslSuccessThenWelcomeFollowUp() = FakeIrcRig("trsasl") {
        it.copy(useSasl = true, saslUsername = "tracct", saslPassword = "pw", onConnectCommands = "MODE trsasl +i")
    }.use { r ->
        runBlocking {
            // Only the auto-join row should be joined, with its key k. #trold is stored but is not
            // set to auto-join.
            r.repo.insertChannel(ChannelEntity(serverId = r.serverId, name = "#trauto", autoJoin = true, password = "k"))
            r.repo.insertChannel(ChannelEntity(serverId = r.serverId, name = "#trold"))
        }
        r.start()
        // The engine sends CAP LS 302, NICK and USER before the server has said anything.
        assertEquals(listOf("CAP LS 302", "NICK trsasl", "USER trsasl 0 * :trsasl"), List(3) { r.next() })
        r.say(":srv CAP * LS :multi-prefix sasl=PLAIN server-time")
        assertEquals("CAP REQ :sasl multi-prefix server-time", r.next())
        r.say(":srv CAP trsasl ACK :sasl multi-prefix server-time")
        assertEquals("AUTHENTICATE PLAIN", r.next())
        r.say("AUTHENTICATE +")
        // The PLAIN payload is the authorization id, login and password joined by NUL bytes and
        // then Base64-encoded, with the username filling both ids.
        assertEquals("AUTHENTICATE " + Base64.getEncoder().encodeToString("tracct\u0000tracct\u0000pw".toByteArray()), r.next())
        r.say(":srv 903 trsasl :SASL authentication successful")
        // CAP END comes only after the 903 success numeric.
        assertEquals("CAP END", r.next())
        // The server may assign another nick than the configured one.
        r.say(":srv 001 trsasl_ :Welcome", "PING :abc")
        assertEquals("PONG :abc", r.next())
        awaitRule("welcome") { r.msgs("Status").any { it.text == "Successfully registered as trsasl_." } }
        assertTrue(r.msgs("Status").any { it.text == "SASL authentication successful." })
        // The nick from the 001, not the configured one, becomes the current nick.
        assertEquals("trsasl_", r.engine.currentNickname)
        // After the delay: on-connect commands, then only the auto-join channels (with their key).
        assertEquals("MODE trsasl +i", r.next(5000))
        assertEquals("JOIN #trauto k", r.next())
        r.say("PING :end")
        // Because this PONG directly follows JOIN #trauto, no JOIN for #trold was sent in between.
        assertEquals("PONG :end", r.next())
    }

    @Test
    fun capFallbacksNickInUseAndSaslFailure() {
        FakeIrcRig("trplain") { it.copy(altNickname = "tralt") }.use { r ->
            r.start()
            r.await("USER ")
            r.say(":srv CAP * LS :sasl multi-prefix")
            assertEquals("CAP REQ :multi-prefix", r.next()) // sasl only when the server is set to use it
            r.say(":srv CAP * NAK :multi-prefix")
            // A NAK still ends the negotiation with CAP END.
            assertEquals("CAP END", r.next())
            r.say(":srv 433 * trplain :Nickname is already in use")
            // A 433 before registration makes the engine retry with altNickname.
            assertEquals("NICK tralt", r.next())
            r.say(":srv 001 tralt :Welcome")
            awaitRule("registered as alt") { r.engine.connectionStatus == IrcEngine.ConnectionStatus.REGISTERED }
            assertEquals("tralt", r.engine.currentNickname)
        }
        FakeIrcRig("trfail") { it.copy(useSasl = true, saslUsername = "trfail", saslPassword = "bad") }.use { r ->
            r.start()
            r.await("USER ")
            r.say(":srv CAP * LS :sasl")
            assertEquals("CAP REQ :sasl", r.next())
            r.say(":srv CAP * ACK :sasl")
            assertEquals("AUTHENTICATE PLAIN", r.next())
            r.say("AUTHENTICATE +")
            r.await("AUTHENTICATE ")
            r.say(":srv 904 trfail :SASL authentication failed")
            // After the 904 failure the engine still sends CAP END.
            assertEquals("CAP END", r.next())
            awaitRule("failure noted") { r.msgs("Status").any { it.text == "SASL authentication failed." } }
            // No 001 has been sent, so the engine stays CONNECTED rather than REGISTERED.
            assertEquals(IrcEngine.ConnectionStatus.CONNECTED, r.engine.connectionStatus)
        }
    }

    @Test
    fun numericsListThrottleAndWhois() = FakeIrcRig("trnum").use { r ->
        r.register()
        // LIST: more than 20 channels throttle the next LIST for a minute.
        r.say(":srv 321 trnum Channel :Users Name")
        // Sends 25 entries, #TrL0 to #TrL24, each with a user count equal to its index.
        r.say(*Array(25) { ":srv 322 trnum #TrL$it $it :topic $it" }, ":srv 323 trnum :End of LIST")
        val found = { runBlocking { r.repo.getDiscoveredChannels(r.serverId).first() } }
        awaitRule("25 listed") { found().size == 25 }
        // Names are stored lower-cased, and #trl24 keeps its count of 24.
        assertEquals(24, found().first { it.channelName == "#trl24" }.userCount)
        // 25 is over 20, so another LIST is refused for now.
        assertFalse(r.engine.canRequestList())
        r.say(":srv 321 trnum Channel :Users Name", ":srv 322 trnum #trsmall 3 :t", ":srv 323 trnum :End of LIST")
        // A new LIST replaces the discovered set, leaving only #trsmall.
        awaitRule("short list") { found().size == 1 }
        // After that one-channel list the throttle lifts within awaitRule's 10 s, well before a
        // minute has passed.
        awaitRule("throttle lifted") { r.engine.canRequestList() }

        // WHOIS: 319 lines add up; a quiet WHOIS keeps Status clean; 401 turns into WHOWAS; 406 ends a quiet one.
        runBlocking { r.repo.insertUser(UserEntity(nickname = "trwho", serverId = r.serverId)) }
        r.engine.send("WHOIS trwho")
        // await skips whatever the engine sent since registration, up to the WHOIS.
        assertEquals("WHOIS trwho", r.await("WHOIS"))
        // 311 gives user, host and real name, and 330 gives the account. The two 319 lines add up
        // to three channels, and 318 ends the reply.
        r.say(":srv 311 trnum trwho u host.example * :Real Name", ":srv 330 trnum trwho acct :is logged in as",
            ":srv 671 trnum trwho :is using a secure connection", ":srv 319 trnum trwho :@#tra #trb", ":srv 319 trnum trwho :#trc",
            ":srv 318 trnum trwho :End")
        awaitRule("whois") { r.manager.whoisResult.value?.nickname == "trwho" }
        val w = r.manager.whoisResult.value!!
        assertEquals(listOf("host.example", "Real Name", "u"), listOf(w.host, w.realName, w.username))
        assertEquals(listOf("@#tra", "#trb", "#trc"), w.channels)
        // A normal WHOIS writes its summary line to Status.
        assertTrue(r.msgs("Status").any { it.text == "WHOIS trwho: User: u@host.example (Real Name)" })
        // a 671 after the 330 keeps the registration
        awaitRule("user row") { runBlocking { r.repo.getUser("trwho", r.serverId) }?.realName == "Real Name" }
        assertTrue(runBlocking { r.repo.getUser("trwho", r.serverId) }!!.isRegistered)
        // A quiet WHOIS sends the same request on the wire, but its results stay out of Status.
        r.engine.quietWhois("trgone")
        assertEquals("WHOIS trgone", r.await("WHOIS"))
        r.say(":srv 401 trnum trgone :No such nick")
        // A 401 (no such nick) makes the engine ask WHOWAS instead.
        assertEquals("WHOWAS trgone", r.next())
        r.say(":srv 406 trnum trgone :There was no such nickname", ":srv 369 trnum trgone :End of WHOWAS")
        // A 406 during a quiet lookup ends it with this single failure line.
        awaitRule("quiet failure") { r.msgs("Status").any { it.text == "FSR/Moderation: Hostmask retrieval failed for trgone (Not found in history)" } }
        assertTrue(r.msgs("Status").none { it.text.startsWith("WHOIS trgone") })
        // The quiet flag for trgone is cleared once the lookup ends.
        assertFalse(r.engine.isQuietWhois("trgone"))
    }
}
