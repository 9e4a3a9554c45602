package me.lordedex.core.data.workers

/**
 * What a MuteOffWorker unmutes. Queued work stores the ordinal, so new entries go at the end.
 */
enum class MuteTarget {
    CHANNEL, CONVERSATION, USER
}
