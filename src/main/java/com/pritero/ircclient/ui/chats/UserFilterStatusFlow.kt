package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.data.local.entities.UserStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Class to map a user list flow to the filter status flow of one user.
 */
internal class UserFilterStatusFlow(
    private val flow: Flow<List<UserEntity>>,
    private val model: ChatsViewModel,
    private val nickname: String,
    private val hostmask: String
) : Flow<Pair<UserStatus, UserStatus>> {
    /**
     * Every collection creates a new collector on the user list flow, and each list it emits is
     * turned into one status pair for the given nickname and hostmask.
     */
    override suspend fun collect(collector: FlowCollector<Pair<UserStatus, UserStatus>>) {
        flow.collect(UserFilterStatusCollector(collector, model, nickname, hostmask))
    }
}
