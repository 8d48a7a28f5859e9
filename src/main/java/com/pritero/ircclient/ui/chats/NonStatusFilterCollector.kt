/*
 * Forwards each upstream target list with channel targets removed, and also drops the target named
 * exactly Status.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.data.local.dao.TargetInfo
import kotlinx.coroutines.flow.FlowCollector

class NonStatusFilterCollector(
    private val collector: FlowCollector<List<TargetInfo>>,
    private val model: ChatsViewModel
) : FlowCollector<List<TargetInfo>> {
    override suspend fun emit(value: List<TargetInfo>) {
        // The Status match is case-sensitive, so a target named status would pass through.
        collector.emit(value.filter { target -> !model.isChannel(target.target) && target.target != "Status" })
    }

}
