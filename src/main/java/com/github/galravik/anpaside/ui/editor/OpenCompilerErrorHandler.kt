/*
 * Forwards a path and line number unchanged to the view model's compiler-error opening.
 */
package com.github.galravik.anpaside.ui.editor

private class OpenCompilerErrorHandler(
    private val receiver: WorkspaceViewModel,
) : (String, Int) -> Unit {
    override fun invoke(path: String, line: Int) = receiver.openCompilerError(path, line)
}
