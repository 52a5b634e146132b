/*
 * The editor's dialog kinds as one sealed type, so a when over them is exhaustive. Kinds that need
 * data carry it, such as the module name to overwrite or an alert's text.
 */
package com.github.galravik.anpaside.ui.editor

sealed interface EditorDialog {
    data object NewModule : EditorDialog
    data class OverwriteModule(val name: String) : EditorDialog
    data object MidletManifest : EditorDialog
    data object About : EditorDialog
    data object NoJarHandler : EditorDialog
    data object Exit : EditorDialog
    data class Alert(val message: String) : EditorDialog
}

/** A MIDlet jar that a build has just written. */
data class BuiltMidlet(val jarPath: String, val projectName: String)
