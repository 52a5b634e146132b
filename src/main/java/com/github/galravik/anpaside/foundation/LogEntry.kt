/*
 * One log line; LogPanel colours it by its severity.
 */
package com.github.galravik.anpaside.foundation

enum class LogSeverity { PLAIN, INFO, ERROR }

data class LogEntry(val message: String, val severity: LogSeverity)
