package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.data.local.entities.MessageEntity

/**
 * Access-ordered cache of processed (decrypted / parsed) messages, limited to 200 entries.
 * Key: Message ID
 * Value: Processed MessageEntity
 */
internal class DecryptedMessageCache : LinkedHashMap<Long, MessageEntity>(150, 0.75f, true) {
    /**
     * Returning true drops the least recently accessed entry, so after each insert the map holds
     * at most 200 messages.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Long, MessageEntity>?): Boolean {
        return size > 200
    }
}
