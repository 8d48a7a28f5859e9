/*
 * Emits each received user list downstream with every entry decrypted by the repository, in the
 * original order.
 */
package com.pritero.ircclient.data.repository

import com.pritero.ircclient.data.local.entities.UserEntity
import kotlinx.coroutines.flow.FlowCollector

class RelatedByDomainCollector(
    private val downstream: FlowCollector<List<UserEntity>>,
    private val repository: IrcRepository
) : FlowCollector<List<UserEntity>> {
    override suspend fun emit(value: List<UserEntity>) {
        // An empty list is still emitted, as an empty list.
        downstream.emit(value.map { repository.decryptUser(it)!! })
    }
}
