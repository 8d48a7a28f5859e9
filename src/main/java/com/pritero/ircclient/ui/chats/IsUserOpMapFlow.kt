/*
 * Wraps a flow of channel-to-nickname-prefix maps so that collecting it passes every map through
 * IsUserOpMapCollector, emitting one Boolean per upstream map.
 */
package com.pritero.ircclient.ui.chats

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class IsUserOpMapFlow(
    private val source: Flow<Map<String, Map<String, String>>>,
    private val normalizedChannel: String,
    private val nickname: String,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(IsUserOpMapCollector(collector, normalizedChannel, nickname))
    }
}
