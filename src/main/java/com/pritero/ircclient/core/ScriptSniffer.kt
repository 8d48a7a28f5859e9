package com.pritero.ircclient.core

import com.pritero.ircclient.data.local.entities.ScriptEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * Applies the active scripts to outgoing lines. A script's content holds rules, one a line:
 * "OUT: <typed text> -> <replacement>", e.g. "OUT: /hi -> PRIVMSG %T :Hello!". The typed text
 * matches the whole outgoing line, ignoring case; in the replacement %T is the target, %N our nick
 * and a literal \n starts a new line. An empty replacement drops the line.
 */
class ScriptSniffer(scripts: Flow<List<ScriptEntity>>, scope: CoroutineScope) {
    /**
     * Empty until the scripts first load, so earlier lines pass unchanged.
     */
    private val cache: StateFlow<List<ScriptEntity>> = scripts.stateIn(scope, SharingStarted.Eagerly, emptyList())

    fun onOutgoingMessage(raw: String, target: String?, nick: String): String? {
        val line = raw.trim()
        // The first matching rule of the first active script wins.
        for (script in cache.value) {
            if (!script.isActive) continue
            for (rule in script.content.lines()) {
                val r = rule.trim()
                // The "OUT:" tag matches in any case; lines without "->" are ignored.
                if (!r.startsWith("OUT:", ignoreCase = true) || !r.contains("->")) continue
                val pattern = r.substring(4).substringBefore("->").trim()
                // Whole-line match: "/HI" matches "/hi", but "/hi there" does not.
                if (pattern.isEmpty() || !pattern.equals(line, ignoreCase = true)) continue
                val replacement = r.substringAfter("->").trim()
                if (replacement.isEmpty()) return null
                return replacement
                    .replace("%T", target ?: "")
                    .replace("%N", nick)
                    .replace("\\n", "\n")
            }
        }
        // Returns the line untrimmed when no rule matches.
        return raw
    }
}
