/*
 * Models a project folder whose name is the project's name. Paths are derived from rootDirectory
 * on each access, and settings live in an in-memory Properties object. Setters change only that
 * object; save writes it to the project file, while load and create build the instance.
 */
package com.github.galravik.anpaside.project

import com.github.galravik.anpaside.foundation.ProjectLayout
import com.github.galravik.anpaside.foundation.createDirectories
import com.github.galravik.anpaside.foundation.writeAtomically
import java.io.File
import java.util.Properties

data class MidletMetadata(val name: String, val vendor: String, val version: String)

/** One project folder, named as the project, with its settings in `<name>.aproj` as properties. */
class Project private constructor(val rootDirectory: File, private val properties: Properties) {
    val name: String get() = rootDirectory.name
    val projectFile get() = rootDirectory.resolve(name + ProjectLayout.PROJECT_EXTENSION)
    val sourcesDirectory get() = rootDirectory.resolve(ProjectLayout.SOURCE_DIRECTORY)
    val resourcesDirectory get() = rootDirectory.resolve(ProjectLayout.RESOURCES_DIRECTORY)
    val librariesDirectory get() = rootDirectory.resolve(ProjectLayout.LIBRARIES_DIRECTORY)
    val binaryDirectory get() = rootDirectory.resolve(ProjectLayout.BINARY_DIRECTORY)
    val buildDirectory get() = rootDirectory.resolve(ProjectLayout.BUILD_DIRECTORY)
    /**
     * The main property holds a module name without its extension. When it is absent, the name
     * falls back to the project name, so project Demo opens Demo plus the Pascal extension in its
     * sources folder.
     */
    val mainModule get() = sourcesDirectory.resolve(properties.getProperty(MAIN_MODULE, name) + ProjectLayout.PASCAL_EXTENSION)

    /**
     * Defaults apply when a key is unset: the MIDlet name is the project name, the vendor is empty
     * and the version is 1.0.
     */
    var metadata: MidletMetadata
        get() = MidletMetadata(properties.getProperty(MIDLET_NAME, name), properties.getProperty(MIDLET_VENDOR, ""), properties.getProperty(MIDLET_VERSION, "1.0"))
        set(value) {
            properties[MIDLET_NAME] = value.name
            properties[MIDLET_VENDOR] = value.vendor
            properties[MIDLET_VERSION] = value.version
        }

    var orientation: ApkOrientation
        get() = ApkOrientation.fromProperty(properties.getProperty(ORIENTATION))
        set(value) { properties[ORIENTATION] = value.propertyValue }

    /**
     * An absent key reads as false, and only a case-insensitive "true" reads as true.
     */
    var showKeyboard: Boolean
        get() = properties.getProperty(SHOW_KEYBOARD).toBoolean()
        set(value) { properties[SHOW_KEYBOARD] = value.toString() }

    /**
     * && binds before ||. The result is true for the project file, or for a layout folder name
     * directly under the root; a deeper folder with such a name does not count.
     */
    fun isFixedEntry(file: File) = file == projectFile || file.parentFile == rootDirectory && file.name in FIXED_DIRECTORIES

    fun updateMainModule(name: String) { properties[MAIN_MODULE] = name }

    /**
     * Written through a temporary file and an atomic move, so a failed save leaves the previous
     * file whole.
     */
    fun save() = projectFile.writeAtomically { properties.store(it, null) }

    companion object {
        private const val MAIN_MODULE = "main"
        private const val MIDLET_NAME = "midlet.name"
        private const val MIDLET_VENDOR = "midlet.vendor"
        private const val MIDLET_VERSION = "midlet.version"
        private const val ORIENTATION = "apk.orientation"
        private const val SHOW_KEYBOARD = "apk.keyboard"
        private val FIXED_DIRECTORIES = with(ProjectLayout) {
            setOf(SOURCE_DIRECTORY, RESOURCES_DIRECTORY, LIBRARIES_DIRECTORY, BINARY_DIRECTORY, BUILD_DIRECTORY)
        }

        /** Reads the project in [directory]; throws when it has no project file. */
        fun load(directory: File): Project {
            val file = directory.resolve(directory.name + ProjectLayout.PROJECT_EXTENSION)
            // A missing project file makes inputStream throw, so no Project is built.
            return Project(directory, Properties().apply { file.inputStream().use(::load) })
        }

        /** Lays out a new project in [directory], with its folders and project file. */
        fun create(directory: File): Project {
            val project = Project(directory, Properties())
            // Folders are made first: if one cannot be made, IOException escapes before any
            // project file is written.
            FIXED_DIRECTORIES.forEach { directory.resolve(it).createDirectories() }
            project.updateMainModule(directory.name)
            project.save()
            return project
        }
    }
}
