/*
 * Maps cursor offsets between the full text and its folded display by walking the FoldReplacement
 * ranges in order and summing the length change of each range already passed.
 */
package com.github.galravik.anpaside.ui.editor

import androidx.compose.ui.text.input.OffsetMapping

class FoldOffsetMapping(private val replacements: List<FoldReplacement>) : OffsetMapping {
    override fun originalToTransformed(offset: Int): Int {
        var delta = 0
        for (r in replacements) {
            // Stopping here relies on replacements being sorted by start, so no later range can
            // shift this offset.
            if (offset < r.originalStart) break
            // Offsets inside a folded range snap to its start or end
            if (offset <= r.originalEnd) {
                return if (offset == r.originalStart) r.transformedStart else r.transformedEnd
            }
            // For example, original 10..30 shown as 10..13 adds 3 - 20 = -17, so original offset
            // 40 maps to 23.
            delta += (r.transformedEnd - r.transformedStart) - (r.originalEnd - r.originalStart)
        }
        return offset + delta
    }

    override fun transformedToOriginal(offset: Int): Int {
        var delta = 0
        for (r in replacements) {
            if (offset < r.transformedStart) break
            if (offset <= r.transformedEnd) {
                return if (offset == r.transformedStart) r.originalStart else r.originalEnd
            }
            delta += (r.originalEnd - r.originalStart) - (r.transformedEnd - r.transformedStart)
        }
        return offset + delta
    }
}
