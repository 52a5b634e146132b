package com.github.galravik.anpaside.ui.editor

/**
 * Callback passing each received Throwable straight to the view model's reportError.
 */
private class ReportErrorStarted2(
    private val receiver: WorkspaceViewModel,
) : (Throwable) -> Unit {
    override fun invoke(value: Throwable) = receiver.reportError(value)
}
