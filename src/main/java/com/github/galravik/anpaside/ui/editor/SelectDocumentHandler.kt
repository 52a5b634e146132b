/*
 * Forwards a document index unchanged to the view model's document selection.
 */
package com.github.galravik.anpaside.ui.editor

private class SelectDocumentHandler(
    private val receiver: WorkspaceViewModel,
) : (Int) -> Unit {
    override fun invoke(index: Int) = receiver.selectDocument(index)
}
