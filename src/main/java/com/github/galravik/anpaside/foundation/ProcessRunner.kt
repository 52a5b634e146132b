/*
 * Runs a command given as an argument list and returns a ProcessResult.
 */
package com.github.galravik.anpaside.foundation

interface ProcessRunner {

    fun run(arguments: List<String>): ProcessResult
}
