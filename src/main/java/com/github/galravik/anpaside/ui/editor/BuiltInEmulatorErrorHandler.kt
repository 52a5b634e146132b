/*
 * Lets reportError stand where a function of one Throwable is expected; it adds no handling of its
 * own.
 */
package com.github.galravik.anpaside.ui.editor

/**
 * Callback that forwards every Throwable it gets to receiver.reportError.
 */
private class BuiltInEmulatorErrorHandler(
    private val receiver: WorkspaceViewModel,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = receiver.reportError(error)
}
