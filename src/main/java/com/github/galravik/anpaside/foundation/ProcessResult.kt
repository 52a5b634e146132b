/*
 * A process run either completes with an exit code and output, or fails with an exception.
 */
package com.github.galravik.anpaside.foundation

sealed interface ProcessResult {

    data class Completed(
        val exitCode: Int,
        val output: String,
    ) : ProcessResult

    data class Failed(
        val error: Exception,
    ) : ProcessResult
}
