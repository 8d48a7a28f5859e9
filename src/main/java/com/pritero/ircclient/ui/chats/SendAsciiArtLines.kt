/*
 * Sends an ASCII art item to a chat line by line, turning escaped IRC formatting codes into
 * control characters and putting the targeted nick in place of %A.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.data.local.entities.AsciiArtEntity

import kotlinx.coroutines.delay

internal suspend fun sendAsciiArtLines(
    item: AsciiArtEntity,
    targetedNick: String,
    model: ChatsViewModel,
    serverId: Long,
    chatTarget: String,
) {
    // Splits on both a literal backslash-n pair and a real newline, so content stored either way
    // gives separate lines.
    val lines = item.content.split("\\n", "\n")
    for (line in lines) {
        val formattedLine = line
            .replace("\\u0003", "\u0003")
            .replace("\\u0002", "\u0002")
            .replace("\\u001f", "\u001f")
            .replace("\\u000f", "\u000f")
            .replace("%A", targetedNick, ignoreCase = true)

        if (formattedLine.isNotEmpty()) {
            model.sendMessage(serverId, chatTarget, formattedLine)
        } else {
            // Send a space character if the line is genuinely empty
            model.sendMessage(serverId, chatTarget, " ")
        }
        // Waits 300 ms between lines, so a 10-line item takes about 3 seconds to send.
        delay(300)
    }
}
