/*
 * Forwards each upstream target list to the downstream collector, keeping only the targets that
 * the model classifies as channels.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.data.local.dao.TargetInfo
import kotlinx.coroutines.flow.FlowCollector

class ChannelFilterCollector(
    private val collector: FlowCollector<List<TargetInfo>>,
    private val model: ChatsViewModel
) : FlowCollector<List<TargetInfo>> {
    override suspend fun emit(value: List<TargetInfo>) {
        // A list with no channels is still emitted as an empty list.
        collector.emit(value.filter { target -> model.isChannel(target.target) })
    }

}
