/*
 * Adapts an entity-list flow into a phrase-set flow by wrapping each downstream collector in
 * IgnoredPhrasesCollector, so filtering runs per collection.
 */
package com.pritero.ircclient.core

import com.pritero.ircclient.data.local.entities.IgnoredPhraseEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IgnoredPhrasesFlow(
    private val upstream: Flow<List<IgnoredPhraseEntity>>,
    private val engine: IrcEngine
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(IgnoredPhrasesCollector(collector, engine))
    }
}
