package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.data.local.entities.SettingsEntity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each null from upstream becomes a fresh default entity. The positional arguments must match the
 * SettingsEntity constructor order, so adding or reordering its fields means updating this call.
 */
class SettingsMapCollector(private val collector: FlowCollector<SettingsEntity>) : FlowCollector<SettingsEntity?> {
    // Missing settings are replaced by a default entity
    override suspend fun emit(value: SettingsEntity?) =
        collector.emit(value ?: SettingsEntity())

}
