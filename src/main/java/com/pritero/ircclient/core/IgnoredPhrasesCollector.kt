/*
 * Turns each upstream list of ignored-phrase entities into a lowercase set holding the global
 * phrases and those for this engine's server.
 */
package com.pritero.ircclient.core

import com.pritero.ircclient.data.local.entities.IgnoredPhraseEntity
import kotlinx.coroutines.flow.FlowCollector

class IgnoredPhrasesCollector(
    private val downstream: FlowCollector<Set<String>>,
    private val engine: IrcEngine
) : FlowCollector<List<IgnoredPhraseEntity>> {
    override suspend fun emit(value: List<IgnoredPhraseEntity>) {
        // A null serverId counts as global; lowercasing and toSet merge duplicates, so "Spam" and
        // "spam" give one entry.
        val phrases = value
            .filter { it.serverId == null || it.serverId == engine.serverId }
            .map { it.phrase.lowercase() }
            .toSet()
        
        downstream.emit(phrases)
    }
}
