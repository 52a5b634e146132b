/*
 * Creates, deletes, renames and imports files in a project, passing each path through
 * requireInside against the project root before touching the disk. Fixed entries cannot be deleted
 * or renamed, and the main module cannot be deleted. Renaming the main module also updates and
 * saves the project, and moves the file back if that fails. Imports copy a content URI's document
 * into a project directory under its display name.
 */
package com.github.galravik.anpaside.project

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import com.github.galravik.anpaside.foundation.deleteOrThrow
import com.github.galravik.anpaside.foundation.isSafeFileName
import com.github.galravik.anpaside.foundation.requireInside
import com.github.galravik.anpaside.foundation.writeAtomically
import java.io.File
import java.io.IOException
import java.nio.file.FileAlreadyExistsException
import java.nio.file.Files

class ProjectFileManager {

    fun createModule(project: Project, name: String, template: String, overwrite: Boolean): File {
        require(ProjectNames.isValidModuleName(name)) { "Invalid module name: $name" }
        val file = project.sourcesDirectory.resolve("$name.pas").requireInside(project.rootDirectory)
        if (file.exists()) {
            check(overwrite) { "Module already exists: $name" }
            file.deleteOrThrow()
        }
        // The module name fills the template's format specifier; e.g. the template "unit %s;" with
        // the name Math yields "unit Math;".
        file.writeAtomically { output -> output.write(String.format(template, name).toByteArray()) }
        return file
    }

    fun delete(project: Project, path: String) {
        val file = File(path).requireInside(project.rootDirectory)
        // The main module is checked separately from fixed entries because rename allows moving it
        // but deletion would leave the project without one.
        require(!project.isFixedEntry(file) && file != project.mainModule) { "Cannot delete a required project entry: ${file.path}" }
        file.deleteOrThrow()
    }

    fun rename(project: Project, path: String, newName: String): File {
        require(ProjectNames.isValidEntryName(newName)) { "Invalid file name: $newName" }
        val file = File(path).requireInside(project.rootDirectory)
        require(!project.isFixedEntry(file)) { "Cannot rename a fixed project entry: ${file.path}" }
        val parent = requireNotNull(file.parentFile) { "File has no parent: ${file.path}" }
        val target = parent.resolve(newName).requireInside(project.rootDirectory)
        val renamingMainModule = file == project.mainModule
        if (renamingMainModule) {
            // The project records the main module by name without extension, so the new name must
            // stay a .pas file with a valid module name.
            require(target.extension.equals("pas", ignoreCase = true)) { "Main module must remain a Pascal source" }
            require(
                ProjectNames.isValidModuleName(
                    target.nameWithoutExtension,
                )
            ) { "Invalid main module name: ${target.nameWithoutExtension}" }
        }
        // Refuses to overwrite an existing file; the target path is reported in the exception.
        if (target.exists()) throw FileAlreadyExistsException(target.path)
        Files.move(file.toPath(), target.toPath())
        if (renamingMainModule) {
            return try {
                project.updateMainModule(target.nameWithoutExtension)
                project.save()
                target
            } catch (exception: Exception) {
                // Rolls back by restoring the old main module name and moving the file back; a
                // failed move-back is ignored so the original exception still propagates.
                project.updateMainModule(file.nameWithoutExtension)
                runCatching {
                    Files.move(
                        target.toPath(),
                        file.toPath()
                    )
                }
                throw exception
            }
        }
        return target
    }

    fun `import`(resolver: ContentResolver, uri: Uri, project: Project, destinationPath: String): File {
        val destinationDirectory = File(destinationPath).requireInside(project.rootDirectory, true)
        require(destinationDirectory.isDirectory) { "Import destination is not a directory: $destinationPath" }
        val name = displayName(resolver, uri)
        require(name.isSafeFileName()) { "Invalid document name: $name" }
        val target = destinationDirectory.resolve(name).requireInside(project.rootDirectory)
        target.writeAtomically { output ->
            resolver.openInputStream(uri).use { stream ->
                if (stream == null) throw IOException("Cannot open $uri")
                stream.copyTo(output)
            }
        }
        return target
    }

    private fun displayName(resolver: ContentResolver, uri: Uri): String {
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val name = cursor.getString(0)
                // An empty or null display name falls through to the URI-based name below.
                if (!name.isNullOrEmpty()) return name
            }
        }
        // A decoded last segment can still contain slashes, so only the part after the last one is
        // kept; e.g. "primary:docs/a.pas" gives "a.pas".
        return uri.lastPathSegment?.substringAfterLast('/') ?: throw IOException("Cannot resolve name for $uri")
    }
}
