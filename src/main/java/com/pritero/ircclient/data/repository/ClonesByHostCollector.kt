/*
 * Forwards each user list from upstream after decrypting every entry through the repository.
 */
package com.pritero.ircclient.data.repository

import com.pritero.ircclient.data.local.entities.UserEntity
import kotlinx.coroutines.flow.FlowCollector

class ClonesByHostCollector(
    private val downstream: FlowCollector<List<UserEntity>>,
    private val repository: IrcRepository
) : FlowCollector<List<UserEntity>> {
    override suspend fun emit(value: List<UserEntity>) {
        // map keeps order and size, so an empty list passes through empty.
        downstream.emit(value.map { repository.decryptUser(it)!! })
    }
}
