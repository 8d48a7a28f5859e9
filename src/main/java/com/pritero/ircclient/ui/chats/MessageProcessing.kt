package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.core.security.EncryptionManager
import com.pritero.ircclient.data.local.entities.MessageEntity
import com.pritero.ircclient.data.local.entities.UserEntity

/**
 * Processes the messages of a chat.
 * Handles expiration filtering, decryption, and media parsing.
 */
internal fun processMessages(
    list: List<MessageEntity>,
    now: Long,
    entity: UserEntity?,
    cache: DecryptedMessageCache,
    model: ChatsViewModel
): List<MessageEntity> {
    val sharedKey = entity?.encryptionKey

    // 1. Filter out expired messages first
    val filteredList = list.filter { msg ->
        msg.expiryTimestamp == null || msg.expiryTimestamp > now
    }

    // 2. Decrypt & Parse remaining; cached results are reused while text and encryption flag are unchanged
    return filteredList.map { msg ->
        val cached = cache[msg.id]
        // The text and encryption flag are compared so a message edited or re-flagged under the
        // same ID is reprocessed.
        if (cached != null && cached.text == msg.text && cached.isEncrypted == msg.isEncrypted) {
            cached
        } else {
            var text = msg.text
            val shouldDecrypt = msg.isEncrypted && sharedKey != null
            // Texts shorter than five characters get an empty prefix, so they match no tag and
            // stay unchanged.
            var prefix = if (text.length >= 5) text.take(5) else ""

            // Only the marker form ("Med1:") counts; plain text that starts with "Med" stays whole.
            val hasMediaPrefix = prefix.startsWith("Med") && prefix[3].isDigit() && prefix[4] == ':'

            if (shouldDecrypt) {
                val toDecrypt = if (prefix.startsWith("Enc")) text.substring(5) else text
                // If decryption returns null, the original text, including any prefix, is kept.
                val plain = EncryptionManager.decrypt(toDecrypt, sharedKey!!)
                if (plain != null) {
                    text = plain
                }
            } else if (hasMediaPrefix) {
                text = text.substring(5)
            }

            // 3. Reconstruct URL if it was a media message
            if (shouldDecrypt || hasMediaPrefix) {
                if (!shouldDecrypt) {
                    // For plain media the first three characters are rewritten to "Med", so
                    // "Med1x" and "Med2x" pick the same host branches as the encrypted forms.
                    prefix = "Med" + prefix.substring(3)
                }
                // Encrypted text with no "Enc" prefix still passes through here, but it matches
                // neither branch and skips URL reconstruction.
                if (prefix.startsWith("Enc1") || prefix.startsWith("Med1")) {
                    text = model.reconstructMediaUrl(text, "https://files.catbox.moe/")
                } else if (prefix.startsWith("Enc2") || prefix.startsWith("Med2")) {
                    text = model.reconstructMediaUrl(text, "https://litterbox.catbox.moe/")
                }
            }

            val processedMsg = if (text.startsWith("[MEDIA:", ignoreCase = true) && text.endsWith("]")) {
                model.parseMediaMessage(msg, text)
            } else {
                msg.copy(text = text)
            }

            // Each result is stored under its ID, so a later call reuses it while text and flag
            // are unchanged.
            cache[msg.id] = processedMsg

            processedMsg
        }
    }
}
