/*
 * A Pascal source editor built from a BasicTextField and a gutter. A FoldingTransformation turns
 * the document text into what is shown: it replaces each folded block with its first line and a
 * placeholder, and optionally colours tokens. After each layout, it also yields an EditorLayout
 * that ties visual lines back to the source. The gutter uses that layout to draw line numbers for
 * the lines in view, plus fold markers whose taps change document.foldedStarts and so rebuild the
 * transformation. Gutter and field share one vertical scroll.
 */
package com.github.galravik.anpaside.ui.editor

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/**
 * Lower case; highlight lowercases each word before lookup, so BEGIN and Begin match too.
 */
private val KEYWORDS = ("and array begin break case const continue div do downto else end exit false file for forward " +
    "function goto if implementation in initialization interface label mod nil not of or packed procedure program " +
    "record repeat set shl shr then to true type unit until uses var while with xor").split(' ').toSet()

/**
 * Fixed colours for comments, strings, numbers and the fold placeholder; only the keyword style
 * follows the theme.
 */
private val COMMENT = SpanStyle(Color.Gray, fontStyle = FontStyle.Italic)
private val STRING = SpanStyle(Color(0xFF43A047))
private val NUMBER = SpanStyle(Color(0xFFF4511E))
private val PLACEHOLDER = SpanStyle(Color.Gray)

@Composable
fun CodeEditor(
    document: EditorDocument,
    fontSize: Int,
    syntaxHighlighting: Boolean,
    lineNumbers: Boolean,
    wordWrap: Boolean,
    onSave: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = MaterialTheme.colorScheme
    val style = TextStyle(colors.onSurface, fontSize.sp, fontFamily = FontFamily.Monospace)
    val gutterStyle = style.copy(color = colors.onSurfaceVariant)
    val keyword = if (syntaxHighlighting) SpanStyle(colors.primary, fontWeight = FontWeight.Bold) else null
    // Rebuilt when the fold set or the keyword style changes, which makes the field filter the
    // text again.
    val transformation = remember(document.foldedStarts, keyword) { FoldingTransformation(document.foldedStarts, keyword) }
    // Filled by onTextLayout. Until the first layout it is null, so the gutter stays empty and no
    // lines count as visible.
    var layout by remember(document) { mutableStateOf<EditorLayout?>(null) }
    // Fresh scroll states per document, so opening another document starts at the top-left.
    val vScroll = remember(document) { ScrollState(0) }
    val hScroll = remember(document) { ScrollState(0) }
    val measurer = rememberTextMeasurer()
    // The font is monospace, so one digit's width fits every digit. It is measured again when the
    // font size changes the style.
    val digit = remember(gutterStyle) { measurer.measure("0", gutterStyle).size.width }
    val density = LocalDensity.current
    // Sized for the line count, so the gutter doesn't wait for the first layout
    val numbersWidth = if (lineNumbers) digit * ((document.text.count { it == '\n' } + 1).toString().length + 1) else 0
    val markerWidth = with(density) { (digit * 2).toDp() }

    BoxWithConstraints(modifier) {
        val viewport = constraints.maxHeight
        // The field fills the viewport, so a tap below the text still reaches it
        val minHeight = if (constraints.hasBoundedHeight) maxHeight else 0.dp
        // Covers the visual lines from the scroll top to one viewport below it. With
        // derivedStateOf, readers recompose only when that range changes, not on every scrolled
        // pixel.
        val visible by remember(document, viewport) {
            derivedStateOf {
                val t = layout?.text ?: return@derivedStateOf IntRange.EMPTY
                t.getLineForVerticalPosition(vScroll.value.toFloat())..t.getLineForVerticalPosition(vScroll.value.toFloat() + viewport)
            }
        }
        // Only the Row scrolls vertically, so the gutter and the text move together and stay
        // line-aligned.
        Row(Modifier.fillMaxWidth().verticalScroll(vScroll)) {
            // Matching the text layout's height keeps the gutter as long as the text within the
            // shared scroll.
            Box(
                Modifier
                    .width(with(density) { numbersWidth.toDp() } + markerWidth)
                    .height(with(density) { (layout?.text?.size?.height ?: 0).toDp() }),
            ) {
                // A visual line whose entry in numbers is missing or null gets no label.
                layout?.let { l ->
                    // Numbers are composed only for the visual lines in the viewport
                    if (lineNumbers) for (v in visible) l.numberedVisualLines.numbers.getOrNull(v)?.let { n ->
                        Text(
                            n.toString(),
                            Modifier
                                .offset { IntOffset(0, l.text.getLineTop(v).roundToInt()) }
                                .width(with(density) { (numbersWidth - digit / 2).toDp() }),
                            style = gutterStyle,
                            textAlign = TextAlign.End,
                        )
                    }
                    // Collapsed blocks show a right-pointing triangle and open ones a
                    // down-pointing triangle. The spoken label uses the number that
                    // numberedVisualLines.lineOf gives for the block's start.
                    for (m in l.foldMarkers) {
                        val line = l.numberedVisualLines.lineOf(m.block.startOffset)
                        Text(
                            if (m.collapsed) "\u25B8" else "\u25BE",
                            Modifier
                                .offset { IntOffset(numbersWidth, l.text.getLineTop(m.visualLine).roundToInt()) }
                                .width(markerWidth)
                                .semantics { contentDescription = (if (m.collapsed) "Unfold line " else "Fold line ") + line }
                                .clickable {
                                    val start = m.block.startOffset
                                    // Folds are keyed by the block's start offset in the source;
                                    // changing the set rebuilds the transformation.
                                    document.foldedStarts = if (m.collapsed) document.foldedStarts - start else document.foldedStarts + start
                                },
                            style = gutterStyle,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
            // Each edit stores the new value, then keeps only the fold starts that validFoldStarts
            // accepts for the new text, since edits shift offsets.
            BasicTextField(
                value = document.value,
                onValueChange = {
                    document.value = it
                    document.foldedStarts = validFoldStarts(it.text, document.foldedStarts)
                },
                // Without wrapping, the unbounded width of horizontalScroll keeps lines whole
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = minHeight)
                    .let { if (wordWrap) it else it.horizontalScroll(hScroll) }
                    .onPreviewKeyEvent {
                        // A preview handler runs before the field sees the key, so Ctrl+S saves
                        // and is consumed without typing an s. Key-up events and other keys pass
                        // through.
                        if (it.type == KeyEventType.KeyDown && it.isCtrlPressed && it.key == Key.S) { onSave(); true } else false
                    },
                textStyle = style,
                visualTransformation = transformation,
                onTextLayout = { layout = transformation.layout(it) },
                cursorBrush = SolidColor(colors.primary),
            )
        }
    }
}

/**
 * Shows each outermost block of [folded] as its first line plus " … end" (or " … until") and,
 * when [keyword] is set, highlights Pascal syntax. Keeps what the last filter computed for [layout].
 */
private class FoldingTransformation(private val folded: Set<Int>, private val keyword: SpanStyle?) : VisualTransformation {
    /**
     * State written by filter and read by layout; each filter call replaces all four fields.
     */
    private var source = ""
    private var blocks = emptyList<PascalFoldBlock>()
    private var folds = emptyList<FoldReplacement>()
    private var mapping = FoldOffsetMapping(folds)

    override fun filter(text: AnnotatedString): TransformedText {
        source = text.text
        blocks = PascalFolding.findBlocks(source)
        // Styled once over the whole source, so spans keep their source offsets when pieces are
        // copied out.
        val styled = if (keyword == null) AnnotatedString(source) else highlight(source, keyword)
        val replacements = mutableListOf<FoldReplacement>()
        val shown = buildAnnotatedString {
            var pos = 0
            for (b in blocks) {
                // A block starting before pos lies inside a block already folded
                if (b.startOffset !in folded || b.startOffset < pos) continue
                // The block's first line is kept up to its newline; everything from there to the
                // block's end is replaced.
                val lineEnd = source.indexOf('\n', b.startOffset)
                var word = b.endOffset
                // Steps back over the letters that end the block. For a block ending in "end",
                // word stops at the "e", so the placeholder reads " … end".
                while (word > 0 && source[word - 1].isLetter()) word--
                append(styled.subSequence(pos, lineEnd))
                val start = length
                withStyle(PLACEHOLDER) { append(" \u2026 " + source.substring(word, b.endOffset)) }
                // Records the replaced source range and the placeholder's range in the shown text;
                // the offset mapping is built from these records.
                replacements += FoldReplacement(lineEnd, b.endOffset, start, length)
                // Resuming at the block's end means blocks nested inside it start before pos, so
                // the check above skips them.
                pos = b.endOffset
            }
            append(styled.subSequence(pos, source.length))
        }
        folds = replacements
        mapping = FoldOffsetMapping(replacements)
        return TransformedText(shown, mapping)
    }

    /** One marker per visual line: a folded block's if any starts there, else the first block's. */
    fun layout(text: TextLayoutResult): EditorLayout {
        val markers = LinkedHashMap<Int, FoldMarker>()
        for (b in blocks) {
            // Skips blocks that start strictly inside a folded range. The folded block itself
            // starts before its range, so it keeps its marker.
            if (folds.any { it.originalStart < b.startOffset && b.startOffset < it.originalEnd }) continue
            // The source offset is mapped to the shown text before asking for its visual line,
            // since the layout is of the shown text.
            val marker = FoldMarker(b, text.getLineForOffset(mapping.originalToTransformed(b.startOffset)), b.startOffset in folded)
            val shown = markers[marker.visualLine]
            // The first block on a line wins, unless a later block on that line is collapsed and
            // the kept one is not.
            if (shown == null || marker.collapsed && !shown.collapsed) markers[marker.visualLine] = marker
        }
        return EditorLayout(text, source, mapping, NumberedVisualLines(text, source, mapping), markers.values.toList())
    }
}

/**
 * Copies the text, then adds a span per token from scanPascal. Words get the keyword style only
 * when they are in KEYWORDS; other words stay plain.
 */
private fun highlight(text: String, keyword: SpanStyle) = buildAnnotatedString {
    append(text)
    scanPascal(text) { kind, start, end ->
        val style = when (kind) {
            PascalToken.Comment -> COMMENT
            PascalToken.Str -> STRING
            PascalToken.Number -> NUMBER
            PascalToken.Word -> if (text.substring(start, end).lowercase() in KEYWORDS) keyword else null
        }
        if (style != null) addStyle(style, start, end)
    }
}
