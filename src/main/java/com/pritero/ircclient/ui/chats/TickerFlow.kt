package com.pritero.ircclient.ui.chats

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Independent ticker to trigger UI updates for real-time logic.
 * Emits the current time immediately and then every 5 seconds.
 */
fun tickerFlow(): Flow<Long> = flow {
    // The loop never ends on its own, so the ticker stops only when its collector is cancelled.
    while (true) {
        emit(System.currentTimeMillis())
        delay(5000) // 5 seconds
    }
}
