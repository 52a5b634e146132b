/*
 * Builds the app's shared services once per process. The Application holds an AppContainer,
 * created on first access, which owns the file helpers, logger, process runner, preference stores
 * and the app's private directories. View models get their dependencies from this container
 * through AppViewModelFactory.
 */
package com.github.galravik.anpaside

import android.app.Application
import android.content.Context
import com.github.galravik.anpaside.foundation.IdeLogger
import com.github.galravik.anpaside.foundation.ProcessRunner
import com.github.galravik.anpaside.foundation.StringResources
import com.github.galravik.anpaside.foundation.SystemProcessRunner
import com.github.galravik.anpaside.foundation.TextFileStore
import com.github.galravik.anpaside.preferences.EditorSessionPreferences
import com.github.galravik.anpaside.preferences.SharedEditorSessionPreferences
import com.github.galravik.anpaside.project.ProjectArchiveExporter
import com.github.galravik.anpaside.project.ProjectFileManager

class AnpasideApplication : Application() {
    /**
     * Lazy, so the container is built on first use with the Application as its context and then
     * reused for the whole process.
     */
    val container by lazy { AppContainer(this) }
}

/** Creates every long-lived object of the app once. */
class AppContainer(context: Context) {
    internal val textFileStore = TextFileStore()
    val logger = IdeLogger()
    val processRunner: ProcessRunner = SystemProcessRunner()
    val strings = StringResources(context)
    val fileManager = ProjectFileManager()
    val archiveExporter = ProjectArchiveExporter()
    val contentResolver = context.contentResolver
    val projectsDirectory = context.filesDir.resolve("projects")

    /** Where the app keeps the Pascal compiler and its framework class, as an install unpacks them. */
    val compilerDirectory = context.filesDir.resolve("compiler")
    /**
     * Lives under the cache directory, which the system may clear, unlike the projects and
     * compiler folders under filesDir.
     */
    val exportDirectory = context.cacheDir.resolve("export")
    val sessionPreferences: EditorSessionPreferences =
        SharedEditorSessionPreferences(context.getSharedPreferences("session", Context.MODE_PRIVATE))
    val settingsPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    val licensesText by lazy { context.resources.openRawResource(R.raw.licenses).bufferedReader().use { it.readText() } }
}
