package com.pritero.ircclient.data.repository

import com.pritero.ircclient.data.local.entities.UserEntity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps an encrypted user FlowCollector to a decrypted user FlowCollector.
 *
 * @property collector the user FlowCollector to transform
 * @property repository the IrcRepository used to decrypt the user
 */
class UserCollector(private val collector: FlowCollector<UserEntity?>,
                    private val repository: IrcRepository) : FlowCollector<UserEntity?> {
    /**
     * A null user is passed straight to decryptUser, so absence of a user reaches the downstream
     * collector as whatever decryptUser returns.
     */
    override suspend fun emit(value: UserEntity?) {
        // Emission is suspended until the downstream collector finishes, so a slow consumer also
        // slows the source flow.
        collector.emit(repository.decryptUser(value))
    }
}
