/*
 * Wraps the view model's error reporting as a (Throwable) -> Unit value, with nothing handled
 * here.
 */
package com.github.galravik.anpaside.ui.editor

/**
 * Callback passing each received Throwable straight to the view model's reportError.
 */
private class ExternalEmulatorErrorHandler(
    private val receiver: WorkspaceViewModel,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = receiver.reportError(error)
}
