/*
 * From each emitted map of channel maps, forwards only the inner map stored under normalizedName,
 * or an empty map when that key is missing.
 */
package com.pritero.ircclient.ui.chats

internal class ChannelUserPrefixesCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Map<String, String>>,
    private val normalizedName: String
) : kotlinx.coroutines.flow.FlowCollector<Map<String, Map<String, String>>> {
    override suspend fun emit(value: Map<String, Map<String, String>>) {
        collector.emit(value[normalizedName] ?: emptyMap())
    }
}
