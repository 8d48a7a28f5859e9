package com.pritero.ircclient.core

/** One WHO reply line (352); timestamp marks when it arrived so the newest can be picked. */
data class WhoQueryResult(
    val serverId: Long,
    val nickname: String,
    val username: String,
    val host: String,
    val server: String,
    val channel: String,
    val flags: String,
    val gecos: String,
    val timestamp: Long = System.currentTimeMillis()
)
