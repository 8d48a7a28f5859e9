/*
 * Parses a raw IRC line in one left-to-right pass, cutting tags, prefix, command and each
 * parameter off the front of the remaining text.
 */
package com.pritero.ircclient.core.model

/**
 * One parsed IRC line: IRCv3 tags, optional prefix, command and parameters (the trailing one
 * included as the last parameter).
 */
data class IrcMessage(
    val tags: Map<String, String> = emptyMap(),
    val prefix: String? = null,
    val command: String,
    val parameters: List<String> = emptyList(),
    val isModifiedByScript: Boolean = false
) {
    companion object {
        /** Parses a raw line ("@tags :prefix COMMAND params :trailing"); null when it holds no command. */
        fun parse(raw: String): IrcMessage? {
            // Example: "@id=1 :nick!u@h privmsg #c :hi there" gives tags {id=1}, prefix
            // "nick!u@h", command PRIVMSG and params ["#c", "hi there"].
            var rest = raw.trimEnd('\r', '\n')
            val tags = mutableMapOf<String, String>()
            if (rest.startsWith("@")) {
                val tagPart = rest.substring(1).substringBefore(' ')
                rest = rest.substringAfter(' ', "")
                for (tag in tagPart.split(';')) {
                    if (tag.isEmpty()) continue
                    // A tag without '=' gets an empty value; a repeated key keeps its last value.
                    tags[tag.substringBefore('=')] = unescapeTagValue(tag.substringAfter('=', ""))
                }
            }
            rest = rest.trimStart(' ')
            var prefix: String? = null
            if (rest.startsWith(":")) {
                prefix = rest.substring(1).substringBefore(' ')
                rest = rest.substringAfter(' ', "").trimStart(' ')
            }
            // The command is upper-cased; a line with only tags or a prefix has none and returns
            // null.
            val command = rest.substringBefore(' ').uppercase()
            if (command.isEmpty()) return null
            rest = rest.substringAfter(' ', "")
            val params = mutableListOf<String>()
            while (rest.isNotEmpty()) {
                rest = rest.trimStart(' ')
                if (rest.isEmpty()) break
                // Everything after ':' is one parameter, spaces included.
                if (rest.startsWith(":")) {
                    params.add(rest.substring(1))
                    break
                }
                params.add(rest.substringBefore(' '))
                rest = rest.substringAfter(' ', "")
            }
            return IrcMessage(tags, prefix, command, params)
        }

        /**
         * Example: "a\sb\:c" becomes "a b;c", and an escaped backslash gives one backslash.
         */
        private fun unescapeTagValue(value: String): String {
            val sb = StringBuilder()
            var i = 0
            while (i < value.length) {
                val c = value[i]
                if (c == '\\' && i + 1 < value.length) {
                    when (val n = value[i + 1]) {
                        ':' -> sb.append(';')
                        's' -> sb.append(' ')
                        'r' -> sb.append('\r')
                        'n' -> sb.append('\n')
                        else -> sb.append(n)
                    }
                    i += 2
                } else {
                    // A lone backslash at the end is dropped.
                    if (c != '\\') sb.append(c)
                    i++
                }
            }
            return sb.toString()
        }
    }
}
