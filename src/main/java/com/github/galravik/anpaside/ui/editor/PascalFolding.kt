/*
 * Finds foldable Pascal blocks and numbers the editor gutter. findBlocks walks the tokens from
 * scanPascal and pairs openers with end or until on a stack. Because scanPascal reports comments
 * and strings as their own tokens, keywords inside them are never seen as words.
 * NumberedVisualLines maps each laid-out line back through the offset mapping to a source line and
 * leaves wrapped continuations unnumbered.
 */
package com.github.galravik.anpaside.ui.editor

import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.input.OffsetMapping

/** A foldable block: [startOffset] is at its opening keyword, [endOffset] just after its closing one. */
data class PascalFoldBlock(val startOffset: Int, val endOffset: Int)

object PascalFolding {
    /** Multi-line begin/case/record/repeat blocks of [text], nested ones included, sorted by start. */
    fun findBlocks(text: String): List<PascalFoldBlock> {
        val blocks = mutableListOf<PascalFoldBlock>()
        // Open blocks as (start offset, lowercase opening keyword)
        val open = mutableListOf<Pair<Int, String>>()
        scanPascal(text) { kind, start, end ->
            if (kind != PascalToken.Word || end - start !in 3..6) return@scanPascal
            when (val word = text.substring(start, end).lowercase()) {
                "begin", "record", "repeat" -> open += start to word
                // The variant part of a record is closed by the record's own end
                "case" -> if (open.lastOrNull()?.second != "record") open += start to word
                "end", "until" -> {
                    // Openers above the matching one are unbalanced and dropped
                    val i = open.indexOfLast { (it.second == "repeat") == (word == "until") }
                    if (i >= 0) {
                        val s = open[i].first
                        open.subList(i, open.size).clear()
                        // indexOf gives -1 when no newline follows s, which falls outside the
                        // range, so single-line blocks are never foldable.
                        if (text.indexOf('\n', s) in s until end) blocks += PascalFoldBlock(s, end)
                    }
                }
            }
        }
        // Blocks are added as they close, inner ones first, so they are sorted by start here.
        return blocks.sortedBy { it.startOffset }
    }
}

internal enum class PascalToken { Comment, Str, Number, Word }

/** Calls [onToken] with the kind, start and end of each comment, string, number and word of [text]. */
internal inline fun scanPascal(text: String, onToken: (PascalToken, Int, Int) -> Unit) {
    val n = text.length
    var i = 0
    while (i < n) {
        val c = text[i]
        val start = i
        val kind = when {
            c == '{' -> { i = text.indexOf('}', i).let { if (it < 0) n else it + 1 }; PascalToken.Comment }
            c == '(' && text.startsWith("(*", i) -> { i = text.indexOf("*)", i + 2).let { if (it < 0) n else it + 2 }; PascalToken.Comment }
            c == '/' && text.startsWith("//", i) -> { i = text.indexOf('\n', i).let { if (it < 0) n else it }; PascalToken.Comment }
            // '' inside a string just reads as two adjacent strings; an unclosed one ends with its line
            c == '\'' -> { i++; while (i < n && text[i] != '\'' && text[i] != '\n') i++; if (i < n && text[i] == '\'') i++; PascalToken.Str }
            // A $ counts as a number only when a letter or digit follows it. The dot rule keeps
            // 1.5 as one number but stops 1..5 after the 1.
            c.isDigit() || c == '$' && i + 1 < n && text[i + 1].isLetterOrDigit() -> {
                i++
                while (i < n && (text[i].isLetterOrDigit() || text[i] == '.' && i + 1 < n && text[i + 1].isDigit())) i++
                PascalToken.Number
            }
            c.isLetter() || c == '_' -> { i++; while (i < n && (text[i].isLetterOrDigit() || text[i] == '_')) i++; PascalToken.Word }
            else -> { i++; null }
        }
        if (kind != null) onToken(kind, start, i)
    }
}

/**
 * Gutter numbering of [layout], the layout of the shown text, whose offsets [mapping] converts to
 * [sourceText] ones.
 */
internal class NumberedVisualLines(layout: TextLayoutResult, sourceText: String, mapping: OffsetMapping) {
    private val lineStarts = buildList { add(0); sourceText.forEachIndexed { i, c -> if (c == '\n') add(i + 1) } }

    /** 1-based line of the source text that holds [offset]. */
    fun lineOf(offset: Int): Int = lineStarts.binarySearch(offset).let { if (it >= 0) it + 1 else -it - 1 }

    /** For each visual line, its source line number, or null when it continues a wrapped line. */
    val numbers: List<Int?> = List(layout.lineCount) { v ->
        val start = layout.getLineStart(v)
        // A visual line continues a wrapped one when the character before its start in the
        // laid-out text is not a newline.
        if (start > 0 && layout.layoutInput.text[start - 1] != '\n') null
        else lineOf(mapping.transformedToOriginal(start).coerceIn(0, sourceText.length))
    }
}
