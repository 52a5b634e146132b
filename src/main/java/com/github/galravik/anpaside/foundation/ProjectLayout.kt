/*
 * Constants for a project's file extensions, two fixed class file names, and the source, resource,
 * library, binary and build directory names.
 */
package com.github.galravik.anpaside.foundation

object ProjectLayout {

    const val PROJECT_EXTENSION = ".aproj"
    const val PASCAL_EXTENSION = ".pas"
    const val CLASS_EXTENSION = ".class"
    const val JAR_EXTENSION = ".jar"
    const val APK_EXTENSION = ".apk"
    const val SYMBOL_EXTENSION = ".bsf"
    const val MAIN_CLASS = "M.class"
    const val FRAMEWORK_CLASS = "FW.class"
    const val SOURCE_DIRECTORY = "src"
    const val RESOURCES_DIRECTORY = "res"
    const val LIBRARIES_DIRECTORY = "libs"
    const val BINARY_DIRECTORY = "bin"
    const val BUILD_DIRECTORY = "prebuild"
}
