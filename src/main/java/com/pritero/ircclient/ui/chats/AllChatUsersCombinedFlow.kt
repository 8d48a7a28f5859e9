/*
 * Merges several user-list flows into one flat list that is re-emitted whenever any source emits,
 * concatenating each source's latest list in array order.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.data.local.entities.UserEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AllChatUsersCombinedFlow(
    private val flowArray: Array<Flow<List<UserEntity>>>
) : Flow<List<UserEntity>> {
    override suspend fun collect(collector: FlowCollector<List<UserEntity>>) {
        // combine emits nothing until every source flow has emitted at least once.
        kotlinx.coroutines.flow.combine(*flowArray) { arr ->
            arr.toList().flatten()
        }.collect(collector)
    }
}
