package com.github.galravik.anpaside.ui.editor

/**
 * Keeps only those fold start offsets that match the start of a fold block currently found in [text].
 */
internal fun validFoldStarts(text: String, starts: Set<Int>): Set<Int> =
    if (starts.isEmpty()) starts else starts.intersect(PascalFolding.findBlocks(text).mapTo(mutableSetOf()) { it.startOffset })
