/*
 * Passes UI requests to create, edit, toggle and delete bots, bot commands, scripts and ASCII art
 * on to the repository. Each call builds or copies the entity here and launches the repository
 * work in a new coroutine on the supplied scope, so the caller returns before the write finishes.
 * This class does not wait for one launched write to finish before starting the next.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.data.local.entities.AsciiArtEntity
import com.pritero.ircclient.data.local.entities.BotCommandEntity
import com.pritero.ircclient.data.local.entities.BotEntity
import com.pritero.ircclient.data.local.entities.ScriptEntity
import com.pritero.ircclient.data.repository.IrcRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AddonManagementDelegate(
    private val repository: IrcRepository,
    private val scope: CoroutineScope
) {
    // Bot Management
    fun insertBot(name: String, description: String, serverId: Long?, id: Long = 0) {
        scope.launch {
            repository.insertBot(BotEntity(id = id, name = name, description = description, serverId = serverId))
        }
    }

    fun insertBotCommand(botId: Long, name: String, template: String, grammar: String) {
        scope.launch {
            repository.insertBotCommand(BotCommandEntity(botId = botId, name = name, template = template, grammar = grammar))
        }
    }

    fun deleteBot(bot: BotEntity) {
        scope.launch {
            // Commands are removed first, in the same coroutine, so no command is left referring
            // to a deleted bot's id.
            repository.deleteCommandsForBot(bot.id)
            repository.deleteBot(bot)
        }
    }

    fun deleteBotCommand(command: BotCommandEntity) {
        scope.launch {
            repository.deleteBotCommand(command)
        }
    }

    // Scripts
    fun insertScript(name: String, content: String, trigger: String, id: Long = 0) {
        scope.launch {
            val script = ScriptEntity(id = id, name = name, content = content, isActive = true, triggerType = trigger)
            // An id of 0, the default, means a new script; any other id updates that row. Every
            // save sets isActive to true, so editing a disabled script re-enables it.
            if (id == 0L) {
                repository.insertScript(script)
            } else {
                repository.updateScript(script)
            }
        }
    }

    fun deleteScript(script: ScriptEntity) {
        scope.launch {
            repository.deleteScript(script)
        }
    }

    fun toggleScript(script: ScriptEntity) {
        scope.launch {
            // The new state is the inverse of the passed copy, and the copy keeps all other fields
            // unchanged.
            repository.updateScript(script.copy(isActive = !script.isActive))
        }
    }

    // ASCII Art
    fun insertAsciiArt(name: String, content: String, isPhrase: Boolean, id: Long = 0) {
        scope.launch {
            repository.insertAsciiArt(AsciiArtEntity(id = id, name = name, content = content, isPhrase = isPhrase))
        }
    }

    fun deleteAsciiArt(item: AsciiArtEntity) {
        scope.launch {
            repository.deleteAsciiArt(item)
        }
    }
}
