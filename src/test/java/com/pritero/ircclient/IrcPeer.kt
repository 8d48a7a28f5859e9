package com.pritero.ircclient

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList

/** The other side of a conversation in tests: a plain IRC client on the local ngircd. */
class IrcPeer(val nick: String, port: Int = 6667) : AutoCloseable {
    private val socket = Socket("127.0.0.1", port)
    private val out = PrintWriter(socket.getOutputStream(), true)
    /**
     * Written by the reader thread while test threads read it.
     */
    val lines = CopyOnWriteArrayList<String>()

    init {
        val reader = BufferedReader(InputStreamReader(socket.getInputStream()))
        Thread {
            try {
                while (true) {
                    val line = reader.readLine() ?: break
                    lines.add(line)
                    // PONG repeats whatever followed PING, so "PING :x" is answered with "PONG
                    // :x".
                    if (line.startsWith("PING")) send("PONG" + line.substring(4))
                }
            } catch (_: Exception) {}
        }.apply { isDaemon = true }.start()
        send("NICK $nick")
        send("USER $nick 0 * :$nick")
        // The constructor throws if registration gets no 001 reply within 10 seconds.
        await(" 001 ")
    }

    /**
     * Each line ends with CRLF and is flushed at once.
     */
    fun send(line: String) = out.print("$line\r\n").also { out.flush() }

    /** Waits for a received line containing [text], and returns it. */
    fun await(text: String, timeoutMs: Long = 10_000): String {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Searches every line ever received, so a repeated await for the same text returns the
            // old match at once.
            lines.firstOrNull { it.contains(text) }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("$nick never received \"$text\"; got:\n" + lines.joinToString("\n"))
    }

    override fun close() {
        // The socket is closed even if sending QUIT throws.
        runCatching { send("QUIT :bye") }
        socket.close()
    }
}
