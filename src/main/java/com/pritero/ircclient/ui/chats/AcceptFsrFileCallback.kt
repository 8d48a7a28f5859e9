/*
 * Forwards the FsrManager callbacks for one file transfer session into ChatsViewModel. Each
 * callback first rewrites that session's state through updateFsrState. Completion, error and
 * readiness then launch a coroutine in the view model's scope for follow-up work keyed by
 * serverId. Progress only updates the state.
 */
package com.pritero.ircclient.ui.chats

import androidx.lifecycle.viewModelScope
import com.pritero.ircclient.core.network.FsrManager
import java.io.File
import kotlinx.coroutines.launch

class AcceptFsrFileCallback(
    private val viewModel: ChatsViewModel,
    private val sessionId: String,
    private val serverId: Long,
    private val fileName: String
) : FsrManager.FsrCallback {
    override fun onProgress(percent: Float) {
        viewModel.updateFsrState(sessionId) { it.copy(status = FsrStatus.STREAMING, progress = percent) }
    }

    /**
     * receivedFile may be null: the status still becomes COMPLETED, and both savedFilePath and the
     * path passed to handleFsrComplete are null.
     */
    override fun onComplete(receivedFile: File?) {
        viewModel.updateFsrState(sessionId) {
            it.copy(
                status = FsrStatus.COMPLETED,
                progress = 1f,
                savedFilePath = receivedFile?.absolutePath
            )
        }
        viewModel.viewModelScope.launch {
            viewModel.handleFsrComplete(serverId, fileName, receivedFile?.absolutePath)
        }
    }
    
    override fun onError(error: String) {
        viewModel.updateFsrState(sessionId) {
            it.copy(status = FsrStatus.ERROR, errorMessage = error)
        }
        viewModel.viewModelScope.launch {
            viewModel.handleFsrError(serverId, error)
        }
    }
    
    override fun onReady() {
        viewModel.updateFsrState(sessionId) { it.copy(status = FsrStatus.READY) }
        viewModel.viewModelScope.launch {
            viewModel.ircManager.getEngine(serverId)?.logToStatus("FSR: Túnel establecido. Recibiendo datos...")
        }
    }
}
