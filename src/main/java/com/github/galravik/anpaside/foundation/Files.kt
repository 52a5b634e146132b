/*
 * File helpers that turn boolean File results into IOException or IllegalArgumentException, keep
 * paths inside a project root, and replace files atomically.
 */
package com.github.galravik.anpaside.foundation

import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption

fun File.createDirectories(): File {
    // mkdirs returns false when the folder appears in the meantime, so the second check accepts
    // that case.
    if (!isDirectory && !mkdirs() && !isDirectory) throw IOException("Cannot create directory: $path")
    return this
}

/** Deletes a file or a whole directory; a missing file is not an error. */
fun File.deleteOrThrow() {
    if (exists() && !deleteRecursively()) throw IOException("Cannot delete: $path")
}

/** Returns this file when it lies inside [root] (or is [root] itself and [allowRoot] is set). */
fun File.requireInside(root: File, allowRoot: Boolean = false): File {
    val file = canonicalFile
    val base = root.canonicalFile
    // Canonical forms resolve '..' and symbolic links, and startsWith compares whole path
    // components, so /p/ab is not inside /p/a. The file is returned as given, not in its canonical
    // form.
    require(file.startsWith(base) && (allowRoot || file != base)) { "Outside the project: $path" }
    return this
}

/** Writes to a temporary file beside this one, then moves it into place. */
fun File.writeAtomically(write: (OutputStream) -> Unit) {
    // The temporary file sits beside the target so the move stays on one file system. After a
    // successful move, the delete finds nothing.
    val temporary = File(parentFile, ".$name.tmp")
    try {
        temporary.outputStream().use(write)
        Files.move(temporary.toPath(), toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
    } finally {
        temporary.delete()
    }
}

fun File.writeTextAtomically(text: String) = writeAtomically { it.write(text.toByteArray()) }

fun String.isSafeFileName(): Boolean = isNotBlank() && this != "." && this != ".." && none { it == '/' || it == '\\' || it == '\u0000' }
