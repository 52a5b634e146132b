/*
 * Joins recent file paths into one length-prefixed string and splits it back, keeping order and
 * duplicates; a malformed segment makes decode return an empty list.
 */
package com.github.galravik.anpaside.preferences

/** Encodes each path as `length:path`. */
internal object RecentFilesCodec {

    fun encode(paths: List<String>): String = buildString {
        paths.forEach { append(it.length).append(':').append(it) }
    }

    fun decode(encoded: String): List<String> {
        val paths = mutableListOf<String>()
        var index = 0
        while (index < encoded.length) {
            val separator = encoded.indexOf(':', index)
            if (separator < 0) return emptyList()
            val length = encoded.substring(index, separator).toIntOrNull()
                ?: return emptyList()
            // Rejecting lengths past the end keeps substring in range; e.g. "5:abc" fails because
            // only 3 characters follow the colon.
            if (length < 0 || length > encoded.length - separator - 1) {
                return emptyList()
            }
            val start = separator + 1
            paths.add(encoded.substring(start, start + length))
            index = start + length
        }
        return paths
    }
}
