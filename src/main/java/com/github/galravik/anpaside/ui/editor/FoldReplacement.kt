/*
 * Holds one folded range's bounds in both original and displayed text.
 */
package com.github.galravik.anpaside.ui.editor

data class FoldReplacement(
    val originalStart: Int,
    val originalEnd: Int,
    val transformedStart: Int,
    val transformedEnd: Int,
)
