package com.github.galravik.anpaside.ui.editor

/**
 * Callback that forwards every Throwable it gets to receiver.reportError.
 */
private class ReportErrorStarted1(
    private val receiver: WorkspaceViewModel,
) : (Throwable) -> Unit {
    override fun invoke(value: Throwable) = receiver.reportError(value)
}
