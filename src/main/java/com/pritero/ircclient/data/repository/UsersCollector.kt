package com.pritero.ircclient.data.repository

import com.pritero.ircclient.data.local.entities.UserEntity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps an encrypted user FlowCollector to a decrypted user FlowCollector.
 *
 * @property collector the user FlowCollector to transform
 * @property repository the IrcRepository used to decrypt the user
 */
class UsersCollector(private val collector: FlowCollector<List<UserEntity>>,
                     private val repository: IrcRepository) : FlowCollector<List<UserEntity>> {
    /**
     * The mapped list is built completely before emitting, so one bad entry stops the whole list
     * from reaching the collector.
     */
    override suspend fun emit(value: List<UserEntity>) {
        // The non-null assertion turns a null result from decryptUser into an exception that
        // terminates the flow.
        collector.emit(value.map { repository.decryptUser(it)!! })
    }
}
