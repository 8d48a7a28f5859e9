package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.core.security.EncryptionManager
import com.pritero.ircclient.data.local.entities.MessageEntity
import com.pritero.ircclient.data.local.entities.MessageType

/**
 * Sends an uploaded media URL to a target, encrypted when the target user has a stored key,
 * otherwise as a plain tagged message.
 */
internal suspend fun ChatsViewModel.sendUploadedMedia(
    target: String,
    serverId: Long,
    url: String,
    type: MessageType
) {
    val user = repository.getUser(target, serverId)
    val sharedKey = user?.encryptionKey

    if (sharedKey == null) {
        sendMessage(
            serverId,
            target,
            "Med1:[MEDIA:${type.name}:$url]"
        )
    } else {
        // The full URL is encrypted and sent, so the peer fetches it from whichever host holds it.
        val encryptedPayload = EncryptionManager.encrypt(
            "[MEDIA:${type.name}:$url]",
            sharedKey
        )
        // With no engine for serverId nothing is sent and nothing is stored.
        val engine = ircManager.getEngine(serverId) ?: return
        engine.send("PRIVMSG $target :Enc1:$encryptedPayload")
        repository.insertMessage(
            MessageEntity(
                serverId = serverId,
                target = normalizeTarget(target),
                sender = "me",
                text = "[MEDIA:${type.name}:$url]",
                type = type
            )
        )
    }
}
