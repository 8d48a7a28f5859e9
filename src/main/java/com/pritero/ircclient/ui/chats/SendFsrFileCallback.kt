/*
 * Passes FsrManager send events to the ChatsViewModel, updating the transfer state stored under
 * sessionId. Status goes to READY, then STREAMING with a progress value, and ends as COMPLETED or
 * ERROR. Ready, complete and error also write a line to the server's status log. That logging is
 * launched on viewModelScope and is skipped when getEngine returns null for serverId.
 */
package com.pritero.ircclient.ui.chats

import androidx.lifecycle.viewModelScope

import com.pritero.ircclient.core.network.FsrManager

import java.io.File

import kotlinx.coroutines.launch

internal class SendFsrFileCallback(
    private val viewModel: ChatsViewModel,
    private val sessionId: String,
    private val serverId: Long,
    private val fileName: String,
) : FsrManager.FsrCallback {
    override fun onReady() {
        viewModel.updateFsrState(sessionId) { it.copy(status = FsrStatus.READY) }
        viewModel.viewModelScope.launch {
            val engine = viewModel.ircManager.getEngine(serverId)
            engine?.logToStatus("FSR: Receiver ready. Streaming $fileName...")
        }
    }

    override fun onProgress(percent: Float) {
        viewModel.updateFsrState(sessionId) { it.copy(status = FsrStatus.STREAMING, progress = percent) }
    }

    override fun onComplete(file: File?) {
        // Progress is set to 1.0 on completion, whatever percent was last reported.
        viewModel.updateFsrState(sessionId) { it.copy(status = FsrStatus.COMPLETED, progress = 1.0f) }
        viewModel.viewModelScope.launch {
            val engine = viewModel.ircManager.getEngine(serverId)
            engine?.logToStatus("FSR: File $fileName sent successfully.")
        }
    }

    override fun onError(error: String) {
        // Through copy, only status and errorMessage change, and the other state fields keep their
        // values.
        viewModel.updateFsrState(sessionId) { it.copy(status = FsrStatus.ERROR, errorMessage = error) }
        viewModel.viewModelScope.launch {
            val engine = viewModel.ircManager.getEngine(serverId)
            engine?.logToStatus("FSR Error: $error")
        }
    }
}
