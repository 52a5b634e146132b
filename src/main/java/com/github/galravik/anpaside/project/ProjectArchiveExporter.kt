/*
 * Zips a project's root directory into a file named after the root, with a .zip suffix, inside the
 * destination directory. It uses maximum deflate compression and leaves out the build directory
 * and any .apk files.
 */
package com.github.galravik.anpaside.project

import com.github.galravik.anpaside.foundation.createDirectories
import com.github.galravik.anpaside.foundation.deleteOrThrow
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.CompressionLevel
import net.lingala.zip4j.model.enums.CompressionMethod
import java.io.File

class ProjectArchiveExporter {

    fun export(project: Project, destinationDirectory: File): File {
        destinationDirectory.createDirectories()
        val archive = destinationDirectory.resolve("${project.rootDirectory.name}.zip")
        // Removes a previous archive so the zip is built fresh rather than added to an existing
        // file.
        archive.deleteOrThrow()

        val parameters = ZipParameters().apply {
            compressionMethod = CompressionMethod.DEFLATE
            compressionLevel = CompressionLevel.ULTRA
            // File.startsWith compares path components, so this matches the build directory itself
            // and everything below it.
            setExcludeFileFilter { file ->
                file.startsWith(project.buildDirectory) || file.name.endsWith(".apk")
            }
        }

        ZipFile(archive).use { zip -> zip.addFolder(project.rootDirectory, parameters) }
        return archive
    }
}
