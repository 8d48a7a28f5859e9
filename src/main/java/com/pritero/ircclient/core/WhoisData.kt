package com.pritero.ircclient.core

/** A WHOIS (or WHOWAS) record assembled from the numeric replies for one nick. */
data class WhoisData(
    val serverId: Long,
    val nickname: String,
    val username: String? = null,
    val host: String? = null,
    val realName: String? = null,
    val server: String? = null,
    val serverInfo: String? = null,
    val idleTime: Int? = null,
    val signOnTime: Long? = null,
    val channels: List<String> = emptyList(),
    val away: String? = null,
    val status: String? = null
)
