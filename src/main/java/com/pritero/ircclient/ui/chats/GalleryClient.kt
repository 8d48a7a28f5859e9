/*
 * Talks to the gallery web service and the media hosts over HttpURLConnection. list, add and
 * delete build gallery URLs for a kind, and the typed fetch and share methods map between gallery
 * JSON and the app's entities or GalleryRadio. Every call except delete goes through request,
 * which sends an optional body, checks for a 2xx status and returns the response text. upload
 * builds a multipart form by hand and posts it through request too. The object keeps no state
 * between calls.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.data.local.entities.AsciiArtEntity
import com.pritero.ircclient.data.local.entities.BotCommandEntity
import com.pritero.ircclient.data.local.entities.BotEntity
import com.pritero.ircclient.data.local.entities.ScriptEntity
import com.pritero.ircclient.ui.settings.Constants
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder

/** A radio station shared in the web gallery; builtBy is the id of the client that shared it. */
data class GalleryRadio(val id: Long, val name: String, val url: String, val builtBy: String, val category: String = "")

/**
 * Client for the web gallery (kinds "radios", "ascii", "bots", "scripts") and the media host.
 * Every call blocks: run it on Dispatchers.IO. Failures throw IOException (or JSONException).
 * Entities read from the gallery carry the gallery id in `id`; insert them with `id = 0`.
 */
object GalleryClient {

    /**
     * Expects the response to be a JSON array of objects; an element that is not an object makes
     * getJSONObject throw.
     */
    fun list(kind: String): List<JSONObject> {
        val array = JSONArray(request("GET", "${Constants.GALLERY_BASE_URL}/gallery/$kind"))
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    fun add(kind: String, item: JSONObject): JSONObject {
        // Adds builtBy to the caller's own item when it is missing. The return value is the
        // server's answer, parsed as JSON.
        if (!item.has("builtBy")) item.put("builtBy", Constants.MY_CLIENT_ID)
        return JSONObject(request("POST", "${Constants.GALLERY_BASE_URL}/gallery/$kind", item.toString().toByteArray(), "application/json"))
    }

    /** False when the item is unknown or was built by another client. */
    fun delete(kind: String, id: Long, builtBy: String = Constants.MY_CLIENT_ID): Boolean {
        // builtBy is URL-encoded into the query string.
        val url = "${Constants.GALLERY_BASE_URL}/gallery/$kind/$id?builtBy=${URLEncoder.encode(builtBy, "UTF-8")}"
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "DELETE"
            // Any status other than 200, including other 2xx codes, returns false, while
            // connection failures still throw.
            return connection.responseCode == HttpURLConnection.HTTP_OK
        } finally {
            connection.disconnect()
        }
    }

    /**
     * id, name and url are required and throw when missing; builtBy and category default to empty
     * strings.
     */
    fun fetchRadios(): List<GalleryRadio> = list("radios").map {
        GalleryRadio(it.getLong("id"), it.getString("name"), it.getString("url"), it.optString("builtBy"), it.optString("category"))
    }

    fun shareRadio(name: String, url: String, category: String): GalleryRadio {
        val saved = add("radios", JSONObject().put("name", name).put("url", url).put("category", category))
        // id and builtBy come from the server's answer, and the other fields come from the
        // arguments.
        return GalleryRadio(saved.getLong("id"), name, url, saved.getString("builtBy"), category)
    }

    fun deleteRadio(radio: GalleryRadio): Boolean = delete("radios", radio.id)

    fun fetchAscii(): List<AsciiArtEntity> = list("ascii").map {
        // isPhrase defaults to false when absent.
        AsciiArtEntity(id = it.getLong("id"), name = it.getString("name"), content = it.getString("content"), isPhrase = it.optBoolean("isPhrase"))
    }

    fun shareAscii(art: AsciiArtEntity) {
        add("ascii", JSONObject().put("name", art.name).put("content", art.content).put("isPhrase", art.isPhrase))
    }

    /** Each bot with its commands; the commands' botId is the gallery id of the bot. */
    fun fetchBots(): List<Pair<BotEntity, List<BotCommandEntity>>> = list("bots").map {
        val id = it.getLong("id")
        // A bot without a commands array gets an empty command list.
        val commands = it.optJSONArray("commands") ?: JSONArray()
        BotEntity(id = id, name = it.getString("name"), description = it.optString("description")) to
            (0 until commands.length()).map { i ->
                val c = commands.getJSONObject(i)
                // grammar is optional and becomes an empty string when absent.
                BotCommandEntity(botId = id, name = c.getString("name"), template = c.getString("template"), grammar = c.optString("grammar"))
            }
    }

    fun shareBot(bot: BotEntity, commands: List<BotCommandEntity>) {
        val array = JSONArray()
        commands.forEach { array.put(JSONObject().put("name", it.name).put("template", it.template).put("grammar", it.grammar)) }
        add("bots", JSONObject().put("name", bot.name).put("description", bot.description).put("commands", array))
    }

    fun fetchScripts(): List<ScriptEntity> = list("scripts").map {
        // triggerType defaults to "OUT" when absent.
        ScriptEntity(id = it.getLong("id"), name = it.getString("name"), content = it.getString("content"), triggerType = it.optString("triggerType", "OUT"))
    }

    fun shareScript(script: ScriptEntity) {
        add("scripts", JSONObject().put("name", script.name).put("content", script.content).put("triggerType", script.triggerType))
    }

    /**
     * Uploads [file] through the upload form of the media host named by settings.mediaProvider
     * ("catbox", or "litterbox", which keeps it 24 hours) and returns its URL.
     */
    fun upload(file: File, provider: String): String {
        // Any provider other than litterbox, compared case-insensitively, uploads to catbox.
        val litterbox = provider.equals("litterbox", ignoreCase = true)
        // The boundary includes nanoTime, so it differs on each call.
        val boundary = "----ircclient" + System.nanoTime()
        fun field(name: String, value: String) = "--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n"
        // Form order is reqtype, then time=24h for litterbox only, then the file part, whose
        // headers end with a blank line so the raw bytes follow. The content type is guessed from
        // the file name: a.png gives image/png, and unknown names get application/octet-stream.
        val head = field("reqtype", "fileupload") + (if (litterbox) field("time", "24h") else "") +
            "--$boundary\r\nContent-Disposition: form-data; name=\"fileToUpload\"; filename=\"${file.name}\"\r\n" +
            "Content-Type: ${URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"}\r\n\r\n"
        // The whole file is read into memory and followed by the closing boundary line ending in
        // --.
        val body = head.toByteArray() + file.readBytes() + "\r\n--$boundary--\r\n".toByteArray()
        val url = request("POST", if (litterbox) Constants.LITTERBOX_UPLOAD_URL else Constants.CATBOX_UPLOAD_URL, body,
            "multipart/form-data; boundary=$boundary").trim()
        // The host answers with the URL as plain text, so an answer not starting with http is
        // raised as an error carrying that text.
        if (!url.startsWith("http")) throw IOException("Unexpected upload answer: $url")
        return url
    }

    /**
     * Shared by list, add and upload, with 10 s to connect and 30 s to read.
     */
    private fun request(method: String, url: String, body: ByteArray? = null, contentType: String? = null): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 10_000
            connection.readTimeout = 30_000
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", contentType)
                // Fixed-length mode sends Content-Length from the body size instead of buffering
                // the whole request.
                connection.setFixedLengthStreamingMode(body.size)
                connection.outputStream.use { it.write(body) }
            }
            val code = connection.responseCode
            // Non-2xx responses throw before the body is read, so callers never receive an error
            // page as data.
            if (code !in 200..299) throw IOException("$method $url: HTTP $code")
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Disconnects on both success and failure.
            connection.disconnect()
        }
    }
}
