/*
 * Top-level integer codes 0 through 9, one per sync category; each code is distinct, so it maps
 * back to one name.
 */
package com.zalrebex.pinngleme.core

const val sstConversation: Int = 0
const val singleMessageDelete: Int = 1
const val groupMessageDelete: Int = 2
const val channelFollow: Int = 3
const val groupConversationMute: Int = 4
const val singleConversationMute: Int = 5
const val addContact: Int = 6
const val deleteContact: Int = 7
const val updateContact: Int = 8
const val settings: Int = 9
