/*
 * Exposes an upstream target-list flow narrowed to entries that are neither channels nor the
 * Status target.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.data.local.dao.TargetInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NonStatusFilter(
    private val upstream: Flow<List<TargetInfo>>,
    private val model: ChatsViewModel
) : Flow<List<TargetInfo>> {
    override suspend fun collect(collector: FlowCollector<List<TargetInfo>>) {
        // The filtering itself happens per emitted list, inside the collector.
        upstream.collect(NonStatusFilterCollector(collector, model))
    }

}
