package com.pritero.ircclient.core

import android.content.Context
import com.pritero.ircclient.core.utils.Localizer
import com.pritero.ircclient.data.local.entities.ServerEntity
import com.pritero.ircclient.data.repository.IrcRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Creates, keeps and drops one IrcEngine per server id. */
class IrcManager(val context: Context, val repository: IrcRepository) {
    private val _engines = MutableStateFlow<Map<Long, IrcEngine>>(emptyMap())
    val engines: StateFlow<Map<Long, IrcEngine>> = _engines

    /** The last WHOIS/WHOWAS record of any engine. */
    val whoisResult = MutableStateFlow<WhoisData?>(null)
    val importantNotice = MutableStateFlow<ImportantNotice?>(null)

    init {
        Localizer.init(context)
    }

    fun getEngine(serverId: Long): IrcEngine? = _engines.value[serverId]

    /** Returns the server's engine, creating it and starting its connection in the background. */
    fun connect(server: ServerEntity): IrcEngine {
        // The lock keeps two concurrent calls from creating two engines for one server.
        val engine = synchronized(this) {
            // An existing engine is returned without starting another connection.
            _engines.value[server.id]?.let { return it }
            IrcEngine(context, server, repository, this).also { e -> _engines.update { it + (server.id to e) } }
        }
        // Runs in the engine's own scope, so closing the engine cancels it.
        engine.scope.launch { engine.connect() }
        return engine
    }

    fun disconnect(serverId: Long, reason: String = "Leaving") {
        getEngine(serverId)?.disconnect(reason)
    }

    fun disconnectAll() {
        // Each engine removes itself from the map once closed.
        _engines.value.values.forEach { it.disconnect() }
    }

    /** Called by an engine once its connection is closed. */
    fun onEngineClosed(engine: IrcEngine) {
        synchronized(this) {
            // Removes the entry only if it is still this engine, so a late close cannot drop a
            // different engine.
            _engines.update { if (it[engine.serverId] === engine) it - engine.serverId else it }
        }
    }
}
