/*
 * Declares stored editor session state: folded offsets per string key, last project and recent
 * files.
 */
package com.github.galravik.anpaside.preferences

interface EditorSessionPreferences {

    var foldedBlockOffsets: Map<String, Set<Int>>

    var lastProject: String?

    var recentFiles: List<String>
}
