/*
 * Runs both sides of a direct file transfer and keeps the list of offers waiting for the user.
 * handleCtcp turns an incoming FSR CTCP into an FsrOffer; acceptOffer and declineOffer both remove
 * it from that list, and acceptOffer then connects and writes the bytes to a file. sendFile
 * listens on a port, sends the offer through the engine, and streams the file to whoever connects.
 * Both directions use copy and report through one FsrCallback: onReady once connected, onProgress
 * while copying, then onComplete or onError. All work runs on this object's own IO scope, apart
 * from any engine's lifetime.
 */
package com.pritero.ircclient.core.network

import com.pritero.ircclient.core.IrcEngine
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * File transfer straight between two clients. The sender listens on a free TCP port and offers
 * the file through IRC as the CTCP "FSR <sessionId> <fileName> <size> <host> <port>"; the
 * receiver, once its user accepts, connects and reads exactly <size> bytes.
 */
object FsrManager {
    interface FsrCallback {
        fun onReady()
        fun onProgress(percent: Float)
        fun onComplete(file: File?)
        fun onError(error: String)
    }

    data class FsrOffer(
        val serverId: Long,
        val sender: String,
        val sessionId: String,
        val fileName: String,
        val size: Long,
        val host: String,
        val port: Int
    )

    /**
     * Limits the wait for the peer to connect and for each read; when it runs out, the exception
     * goes to onError.
     */
    private const val ACCEPT_TIMEOUT_MS = 120_000
    private const val CONNECT_TIMEOUT_MS = 15_000
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _offers = MutableStateFlow<List<FsrOffer>>(emptyList())
    /** Incoming offers awaiting the user's accept. */
    val offers: StateFlow<List<FsrOffer>> = _offers

    fun sendFile(engine: IrcEngine, nick: String, file: File, sessionId: String, callback: FsrCallback) {
        scope.launch {
            try {
                // Port 0 lets the system choose a free port, which the offer then announces.
                ServerSocket(0).use { server ->
                    server.soTimeout = ACCEPT_TIMEOUT_MS
                    // Spaces become underscores because the receiver splits the CTCP on spaces.
                    val name = file.name.replace(' ', '_')
                    engine.send(
                        "PRIVMSG $nick :\u0001FSR $sessionId $name ${file.length()} ${engine.localAddress()} ${server.localPort}\u0001",
                        skipSniffer = true
                    )
                    server.accept().use { peer ->
                        peer.soTimeout = ACCEPT_TIMEOUT_MS
                        callback.onReady()
                        val out = peer.getOutputStream()
                        file.inputStream().use { input -> copy(input, out, file.length(), callback) }
                        out.flush()
                        peer.shutdownOutput()
                        // The receiver closes once it has every byte.
                        peer.getInputStream().read()
                    }
                }
                // Called after both sockets are closed, and only once the receiver has closed its
                // side or the read has returned.
                callback.onComplete(file)
            } catch (e: Exception) {
                callback.onError(e.message ?: e.toString())
            }
        }
    }

    fun acceptOffer(offer: FsrOffer, destDir: File, callback: FsrCallback) {
        // Removed before connecting, so a failed transfer does not leave the offer in the list.
        _offers.update { it - offer }
        scope.launch {
            try {
                destDir.mkdirs()
                // Only the last path component of the offered name is used, so the file lands
                // directly in destDir.
                val target = File(destDir, File(offer.fileName).name)
                val received = Socket().use { socket ->
                    socket.connect(InetSocketAddress(offer.host, offer.port), CONNECT_TIMEOUT_MS)
                    socket.soTimeout = ACCEPT_TIMEOUT_MS
                    callback.onReady()
                    target.outputStream().use { out -> copy(socket.getInputStream(), out, offer.size, callback) }
                }
                // A shorter count means the stream ended early, so the partial file is reported as
                // an error.
                if (received == offer.size) callback.onComplete(target)
                else callback.onError("Transfer incomplete: $received of ${offer.size} bytes")
            } catch (e: Exception) {
                callback.onError(e.message ?: e.toString())
            }
        }
    }

    fun declineOffer(offer: FsrOffer) {
        _offers.update { it - offer }
    }

    /** Takes an "FSR ..." CTCP as an incoming offer; false for any other CTCP. */
    fun handleCtcp(engine: IrcEngine, sender: String, ctcp: String): Boolean {
        if (!ctcp.startsWith("FSR ")) return false
        val p = ctcp.split(" ")
        // size and port must both parse; otherwise the CTCP is still claimed but no offer is
        // added.
        val size = p.getOrNull(3)?.toLongOrNull()
        val port = p.getOrNull(5)?.toIntOrNull()
        if (size == null || port == null) return true
        // A parsed port at index 5 proves indices 1 to 4 exist.
        _offers.update { it + FsrOffer(engine.serverId, sender, p[1], p[2], size, p[4], port) }
        engine.scope.launch { engine.logSystemMessage(sender, "File offer: ${p[2]} ($size bytes)") }
        return true
    }

    /** Copies up to [size] bytes, reporting progress at each whole percent; returns the bytes copied. */
    private fun copy(input: java.io.InputStream, out: java.io.OutputStream, size: Long, callback: FsrCallback): Long {
        // Each read asks for at most the bytes still missing, so nothing past size is consumed.
        val buffer = ByteArray(16 * 1024)
        var done = 0L
        var lastPercent = -1
        while (done < size) {
            val n = input.read(buffer, 0, minOf(buffer.size.toLong(), size - done).toInt())
            if (n < 0) break
            out.write(buffer, 0, n)
            done += n
            // Progress fires only when the whole percent changes and passes done/size as a
            // fraction; with size 0 the loop never runs and 0 is returned.
            val percent = (done * 100 / size).toInt()
            if (percent != lastPercent) {
                lastPercent = percent
                callback.onProgress(done.toFloat() / size)
            }
        }
        return done
    }
}
