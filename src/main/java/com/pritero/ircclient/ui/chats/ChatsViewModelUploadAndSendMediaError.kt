/*
 * Logs a failed media upload, with its provider, to the server's status log.
 */
package com.pritero.ircclient.ui.chats

internal suspend fun ChatsViewModel.reportUploadError(
    serverId: Long,
    provider: String
) {
    ircManager.getEngine(serverId)?.logToStatus("Error: Fallo al subir archivo multimedia ($provider)")
}
