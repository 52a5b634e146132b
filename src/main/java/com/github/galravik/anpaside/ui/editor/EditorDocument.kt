package com.github.galravik.anpaside.ui.editor

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import java.io.File

/** One open source file: its text as the editor edits it, the text last saved and its folds. */
class EditorDocument(file: File, text: String, foldedStarts: Set<Int> = emptySet()) {
    var file by mutableStateOf(file)
    val name: String get() = file.name
    var value by mutableStateOf(TextFieldValue(text))
    private var savedText by mutableStateOf(text)

    /** Start offsets of the folded [PascalFoldBlock]s. */
    var foldedStarts by mutableStateOf(validFoldStarts(text, foldedStarts))
    val text: String get() = value.text
    val isModified get() = value.text != savedText

    fun markSaved(text: String) { savedText = text }

    /** Replaces the selection with [text] and puts the cursor after it. */
    fun insertText(text: String) {
        val selection = value.selection
        value = value.copy(value.text.replaceRange(selection.min, selection.max, text), TextRange(selection.min + text.length))
    }

    /** Puts the cursor at the start of [line] (1-based) and unfolds the blocks around it. */
    fun moveToLine(line: Int) {
        val offset = value.text.lineSequence().take((line - 1).coerceAtLeast(0)).sumOf { it.length + 1 }.coerceAtMost(value.text.length)
        val around = PascalFolding.findBlocks(value.text).filter { offset in it.startOffset..it.endOffset }.map { it.startOffset }
        foldedStarts = foldedStarts - around.toSet()
        value = value.copy(selection = TextRange(offset))
    }
}

/**
 * Keeps only those fold start offsets that match the start of a fold block currently found in [text].
 */
internal fun validFoldStarts(text: String, starts: Set<Int>): Set<Int> =
    if (starts.isEmpty()) starts else starts.intersect(PascalFolding.findBlocks(text).mapTo(mutableSetOf()) { it.startOffset })
