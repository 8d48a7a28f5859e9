/*
 * Turns each map of channel to nickname prefix into whether the given nickname holds @, & or ~ in
 * the given channel; a missing channel or nickname gives false.
 */
package com.pritero.ircclient.ui.chats

import kotlinx.coroutines.flow.FlowCollector

internal class IsUserOpMapCollector(
    private val collector: FlowCollector<Boolean>,
    private val normalizedChannel: String,
    private val nickname: String,
) : FlowCollector<Map<String, Map<String, String>>> {
    override suspend fun emit(value: Map<String, Map<String, String>>) {
        val prefix = value[normalizedChannel]?.get(nickname).orEmpty()
        collector.emit(prefix == "@" || prefix == "&" || prefix == "~")
    }
}
