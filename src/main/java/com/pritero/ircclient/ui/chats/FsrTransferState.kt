package com.pritero.ircclient.ui.chats

/**
 * ConversationScreen shows progress only while STREAMING and a message only on ERROR; READY and
 * COMPLETED show nothing there.
 */
enum class FsrStatus { READY, STREAMING, COMPLETED, ERROR }

/**
 * One FSR (peer to peer file) transfer as the screens show it, keyed by sessionId in
 * ChatsViewModel.fsrStates. A new session starts READY with no progress; the FSR callbacks move it on.
 */
data class FsrTransferState(
    val sessionId: String,
    val serverId: Long,
    val peer: String,
    val fileName: String,
    val isIncoming: Boolean,
    val status: FsrStatus = FsrStatus.READY,
    val progress: Float = 0f,
    val savedFilePath: String? = null,
    val errorMessage: String? = null
)
