package com.pritero.ircclient.ui.settings

import android.content.Context
import java.io.File
import java.util.UUID

/**
 * App-wide constants. The gallery defaults to the replacement server of stubs/GalleryServer.java on
 * this machine (`java stubs/GalleryServer.java 8089`), the media hosts to catbox's and litterbox's own
 * upload APIs; the system properties below point them elsewhere.
 */
object Constants {
    /**
     * Identifies this client as the builder of the gallery items it shares; only it may delete them.
     * Made once per install and kept in the app's files (loadClientId, on every start).
     */
    var MY_CLIENT_ID: String = System.getProperty("ircclient.clientId") ?: ""
        private set

    fun loadClientId(context: Context) {
        // A client id given as a system property wins, and the file is then neither read nor
        // created.
        if (System.getProperty("ircclient.clientId") != null) return
        val file = File(context.filesDir, "client_id")
        // The file is written only when it is missing, so the same id is read back on every later
        // start.
        if (!file.exists()) file.writeText(UUID.randomUUID().toString())
        MY_CLIENT_ID = file.readText()
    }

    val GALLERY_BASE_URL: String = (System.getProperty("ircclient.gallery") ?: "http://127.0.0.1:8089").trimEnd('/')

    /** Replaces the scheme and host of the upload URLs below, keeping their paths (the tests point it at the stubs/ server). */
    private val MEDIA_HOST: String? = System.getProperty("ircclient.media")?.trimEnd('/')

    val CATBOX_UPLOAD_URL: String = (MEDIA_HOST ?: "https://catbox.moe") + "/user/api.php"

    val LITTERBOX_UPLOAD_URL: String = (MEDIA_HOST ?: "https://litterbox.catbox.moe") + "/resources/internals/api.php"
}
