/*
 * Runs a command with stderr merged into stdout, reading all output before waiting for exit; any
 * exception becomes Failed.
 */
package com.github.galravik.anpaside.foundation

internal class SystemProcessRunner : ProcessRunner {
    override fun run(arguments: List<String>): ProcessResult = try {
        val process = ProcessBuilder(arguments).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().use { it.readText() }
        ProcessResult.Completed(process.waitFor(), output)
    } catch (exception: InterruptedException) {
        // Restores the interrupt flag that catching the exception cleared.
        Thread.currentThread().interrupt()
        ProcessResult.Failed(exception)
    } catch (exception: Exception) {
        ProcessResult.Failed(exception)
    }
}
