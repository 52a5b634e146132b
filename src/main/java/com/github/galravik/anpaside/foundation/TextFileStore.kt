/*
 * Reads a file's whole text and writes text through writeTextAtomically.
 */
package com.github.galravik.anpaside.foundation

import java.io.File

internal class TextFileStore {
    fun read(file: File): String = file.readText()

    fun write(file: File, text: String) = file.writeTextAtomically(text)
}
