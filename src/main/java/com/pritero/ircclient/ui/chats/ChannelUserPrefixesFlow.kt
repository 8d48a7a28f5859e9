/*
 * Narrows a flow of per-channel prefix maps to one channel. Each collect call collects source
 * anew, wrapping the downstream collector in a ChannelUserPrefixesCollector.
 */
package com.pritero.ircclient.ui.chats

import kotlinx.coroutines.flow.Flow

internal class ChannelUserPrefixesFlow(
    private val source: Flow<Map<String, Map<String, String>>>,
    private val normalizedName: String
) : Flow<Map<String, String>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Map<String, String>>) {
        source.collect(ChannelUserPrefixesCollector(collector, normalizedName))
    }
}
