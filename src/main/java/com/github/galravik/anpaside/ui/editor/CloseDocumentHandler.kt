/*
 * Forwards a document index unchanged to the workspace view model's close operation.
 */
package com.github.galravik.anpaside.ui.editor

private class CloseDocumentHandler(
    private val receiver: WorkspaceViewModel,
) : (Int) -> Unit {
    override fun invoke(index: Int) = receiver.closeDocument(index)
}
