/*
 * Turns a nullable settings flow into a non-null one by passing each value through a collector
 * that substitutes a default entity for null.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.data.local.entities.SettingsEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsMap(private val upstream: Flow<SettingsEntity?>) : Flow<SettingsEntity> {
    override suspend fun collect(collector: FlowCollector<SettingsEntity>) {
        upstream.collect(SettingsMapCollector(collector))
    }

}
