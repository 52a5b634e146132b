/*
 * Wraps the workspace view model's log clearing as a no-argument function object.
 */
package com.github.galravik.anpaside.ui.editor

private class ClearLogHandler(
    private val receiver: WorkspaceViewModel,
) : () -> Unit {
    override fun invoke() = receiver.clearLog()
}
