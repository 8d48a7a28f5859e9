package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.data.local.entities.UserEntity

/**
 * Match summary of the forensics dialog: the related users and how many matched by each rule.
 */
data class ForensicReport(
    val allRelated: List<UserEntity>,
    val exactHostCount: Int,
    val realNameCount: Int,
    val domainMatchCount: Int,
    val similarNickCount: Int,
)
