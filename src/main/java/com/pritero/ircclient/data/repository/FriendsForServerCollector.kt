/*
 * Decrypts every user in each incoming list through the repository, then emits the resulting list
 * downstream.
 */
package com.pritero.ircclient.data.repository

import com.pritero.ircclient.data.local.entities.UserEntity
import kotlinx.coroutines.flow.FlowCollector

class FriendsForServerCollector(
    private val downstream: FlowCollector<List<UserEntity>>,
    private val repository: IrcRepository
) : FlowCollector<List<UserEntity>> {
    override suspend fun emit(value: List<UserEntity>) {
        // A null decryption result makes !! throw, which ends the collection.
        downstream.emit(value.map { repository.decryptUser(it)!! })
    }
}
