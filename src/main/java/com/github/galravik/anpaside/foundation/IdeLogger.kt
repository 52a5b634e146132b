/*
 * Collects log messages as a hot shared flow that collectors subscribe to through entries. Each
 * severity method trims its text, drops blank input and emits without suspending. New collectors
 * replay the latest 64 entries, and when the buffer is full the oldest entry is discarded, so
 * tryEmit does not fail.
 */
package com.github.galravik.anpaside.foundation

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class IdeLogger {

    private val mutableEntries =
        MutableSharedFlow<LogEntry>(
            replay = REPLAY_CAPACITY,
            extraBufferCapacity = 0,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )

    val entries: SharedFlow<LogEntry> =
        mutableEntries.asSharedFlow()

    fun plain(message: String) = emit(message, LogSeverity.PLAIN)

    fun info(message: String) = emit(message, LogSeverity.INFO)

    fun error(message: String) = emit(message, LogSeverity.ERROR)

    /**
     * A throwable with a null message falls back to toString(), which still yields its class name.
     */
    fun error(error: Throwable) = error(error.message ?: error.toString())

    private fun emit(message: String, severity: LogSeverity) {
        val value = message.trim()

        // A whitespace-only message trims to empty and is skipped.
        if (value.isNotEmpty()) {
            mutableEntries.tryEmit(LogEntry(value, severity))
        }
    }

    private companion object {
        const val REPLAY_CAPACITY = 64
    }
}
