/*
 * Turns the JAR at jarPath into a map of named files, using the project name, keyboard flag and
 * orientation.
 */
package com.github.galravik.anpaside.ui.editor

import com.github.galravik.anpaside.project.ApkOrientation
import java.io.File

interface MidletConverter {
    fun convert(
        jarPath: String,
        projectName: String,
        showKeyboard: Boolean,
        orientation: ApkOrientation,
    ): Map<String, File>
}
