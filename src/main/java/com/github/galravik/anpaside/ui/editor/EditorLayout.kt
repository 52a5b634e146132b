/*
 * Groups one measured text layout with the source string, offset mapping and visual-line data
 * derived from it.
 */
package com.github.galravik.anpaside.ui.editor

import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.input.OffsetMapping

internal data class EditorLayout(
    val text: TextLayoutResult,
    val sourceText: String,
    val offsetMapping: OffsetMapping,
    val numberedVisualLines: NumberedVisualLines,
    val foldMarkers: List<FoldMarker>,
)

/**
 * Places a fold block on one visual line with its collapsed state.
 */
internal data class FoldMarker(
    val block: PascalFoldBlock,
    val visualLine: Int,
    val collapsed: Boolean,
)
