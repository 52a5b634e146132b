/*
 * Turns the document's text insertion into a function that takes a string.
 */
package com.github.galravik.anpaside.ui.editor

private class InsertTextHandler(
    private val receiver: EditorDocument,
) : (String) -> Unit {
    override fun invoke(text: String) = receiver.insertText(text)
}
