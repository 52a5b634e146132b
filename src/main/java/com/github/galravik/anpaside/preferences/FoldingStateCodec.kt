/*
 * Serialises a map of paths to folded offsets into one length-prefixed string and parses it back.
 * A malformed number, a negative value or an overrun makes decode reject the whole input and
 * return an empty map, so corrupt data clears all folding instead of loading part of it.
 */
package com.github.galravik.anpaside.preferences

/** Encodes entries as `pathLength:path` + `offsetCount:` + `offset:` for each offset. */
internal object FoldingStateCodec {

    fun encode(states: Map<String, Set<Int>>): String {
        val encoded = StringBuilder()
        // Sorting paths and offsets makes equal maps encode to identical strings; e.g. {"b": {3,
        // 1}} becomes 1:b2:1:3:.
        for ((path, offsets) in states.toSortedMap()) {
            // Empty offset sets are dropped, so they do not survive a round trip.
            if (offsets.isEmpty()) continue
            encoded.append(path.length).append(':')
            encoded.append(path).append(offsets.size).append(':')
            for (offset in offsets.sorted()) encoded.append(offset).append(':')
        }
        return encoded.toString()
    }

    fun decode(encoded: String): Map<String, Set<Int>> {
        val decoded = linkedMapOf<String, Set<Int>>()
        var index = 0
        while (index < encoded.length) {
            val pathLength = readNonNegativeInt(encoded, index) ?: return emptyMap()
            index = pathLength.nextPosition
            // Checking the path length against the remaining characters keeps substring in range,
            // so a truncated path fails instead of throwing.
            if (pathLength.value > encoded.length - index) return emptyMap()
            val path = encoded.substring(index, index + pathLength.value)
            index += pathLength.value
            val offsetCount = readNonNegativeInt(encoded, index) ?: return emptyMap()
            index = offsetCount.nextPosition
            // Each offset needs at least one digit and a colon, so a count above half the
            // remaining characters cannot be satisfied and is rejected early.
            if (offsetCount.value > (encoded.length - index) / 2) return emptyMap()
            val offsets = linkedSetOf<Int>()
            repeat(offsetCount.value) {
                val offset = readNonNegativeInt(encoded, index) ?: return emptyMap()
                offsets.add(offset.value)
                index = offset.nextPosition
            }
            if (offsets.isNotEmpty()) decoded[path] = offsets
        }
        return decoded
    }

    private fun readNonNegativeInt(source: String, start: Int): EncodedNumber? {
        val end = source.indexOf(':', start)
        if (end < 0) return null
        val value = source.substring(start, end).toIntOrNull()
            ?: return null
        if (value < 0) return null
        return EncodedNumber(value, end + 1)
    }

    private data class EncodedNumber(
        val value: Int,
        val nextPosition: Int,
    )
}
