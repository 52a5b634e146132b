/*
 * Backs the editor session with SharedPreferences. Every read decodes the stored string anew, and
 * every write encodes the value and applies it, so nothing is cached here. A missing key reads as
 * an empty string before decoding.
 */
package com.github.galravik.anpaside.preferences

import android.content.SharedPreferences

class SharedEditorSessionPreferences(private val preferences: SharedPreferences) : EditorSessionPreferences {
    override var foldedBlockOffsets: Map<String, Set<Int>>
        get() = FoldingStateCodec.decode(preferences.getString(FOLDS, "").orEmpty())
        set(value) = preferences.edit().putString(FOLDS, FoldingStateCodec.encode(value)).apply()

    /**
     * Putting null removes the key, so a null project reads back as null.
     */
    override var lastProject: String?
        get() = preferences.getString(LAST_PROJECT, null)
        set(value) = preferences.edit().putString(LAST_PROJECT, value).apply()

    override var recentFiles: List<String>
        get() = RecentFilesCodec.decode(preferences.getString(RECENT_FILES, "").orEmpty())
        set(value) = preferences.edit().putString(RECENT_FILES, RecentFilesCodec.encode(value)).apply()

    private companion object {
        const val FOLDS = "folds"
        const val LAST_PROJECT = "last_project"
        const val RECENT_FILES = "recent_files"
    }
}
