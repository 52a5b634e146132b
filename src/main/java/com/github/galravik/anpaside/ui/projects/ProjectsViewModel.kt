/*
 * Keeps the sorted names of the projects on disk and creates or exports projects. create checks
 * the name and refuses to touch an existing folder unless discardSession is set. It then builds
 * the project on the IO dispatcher before refreshing the list and reporting a CreationResult.
 */
package com.github.galravik.anpaside.ui.projects

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.github.galravik.anpaside.AppContainer
import com.github.galravik.anpaside.foundation.ProjectLayout
import com.github.galravik.anpaside.foundation.createDirectories
import com.github.galravik.anpaside.foundation.deleteOrThrow
import com.github.galravik.anpaside.project.CreationResult
import com.github.galravik.anpaside.project.Project
import com.github.galravik.anpaside.project.ProjectNames
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class ProjectsViewModel(private val container: AppContainer) : ViewModel() {
    private val directory = container.projectsDirectory
    val projectsDirectory: String = directory.path
    var projects by mutableStateOf(emptyList<String>())
        private set

    fun refresh() {
        // A folder counts as a project only when it holds a file named after itself with the
        // project extension. A missing or unreadable projects folder yields an empty list.
        projects = directory.listFiles { file -> file.resolve(file.name + ProjectLayout.PROJECT_EXTENSION).isFile }.orEmpty().map { it.name }.sorted()
    }

    /** Creates a project with its folders, project file and main module; [discardSession] replaces an existing one. */
    fun create(name: String, discardSession: Boolean, onResult: (CreationResult) -> Unit) {
        val root = directory.resolve(name)
        ProjectNames.check(name)?.let { return onResult(it) }
        if (root.exists() && !discardSession) return onResult(CreationResult.ALREADY_EXISTS)
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    // Replacing wipes the whole old folder before the new project and its main
                    // program are created.
                    root.deleteOrThrow()
                    container.fileManager.createModule(Project.create(root.createDirectories()), name, PROGRAM_TEMPLATE, overwrite = false)
                }.onFailure(container.logger::error).fold({ CreationResult.CREATED }, { CreationResult.FAILED })
            }
            // Runs back on the main thread, so the new project appears in the list before onResult
            // fires.
            refresh()
            onResult(result)
        }
    }

    /** Writes the project's ZIP archive and returns it. */
    fun export(name: String): File = container.archiveExporter.export(Project.load(directory.resolve(name)), container.exportDirectory)

    private companion object {
        const val PROGRAM_TEMPLATE = "program %s;\n\nbegin\nend.\n"
    }
}
