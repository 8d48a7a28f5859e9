/*
 * Maps each emitted user list to the view model's status pair for one nickname and hostmask, and
 * forwards that pair downstream.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.data.local.entities.UserStatus
import kotlinx.coroutines.flow.FlowCollector

internal class UserFilterStatusCollector(
    private val collector: FlowCollector<Pair<UserStatus, UserStatus>>,
    private val model: ChatsViewModel,
    private val nickname: String,
    private val hostmask: String
) : FlowCollector<List<UserEntity>> {
    override suspend fun emit(value: List<UserEntity>) {
        // Emits one pair per list, even when it equals the previous pair.
        collector.emit(model.calculateFilterStatusSync(value, nickname, hostmask))
    }
}
