/*
 * Turns each emitted list of stored users into decrypted users through the repository and passes
 * it downstream.
 */
package com.pritero.ircclient.data.repository

import com.pritero.ircclient.data.local.entities.UserEntity
import kotlinx.coroutines.flow.FlowCollector

class UsersByRealNameCollector(
    private val downstream: FlowCollector<List<UserEntity>>,
    private val repository: IrcRepository
) : FlowCollector<List<UserEntity>> {
    override suspend fun emit(value: List<UserEntity>) {
        // If decryptUser returns null, !! throws NullPointerException.
        downstream.emit(value.map { repository.decryptUser(it)!! })
    }
}
