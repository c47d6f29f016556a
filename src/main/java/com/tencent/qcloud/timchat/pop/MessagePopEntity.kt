/*
 * Carries one incoming message for the pop-up: sender id, name, avatar URI and text.
 */
package com.tencent.qcloud.timchat.pop

data class MessagePopEntity(val id: String, val name: String, val avatar: String, val content: String)
