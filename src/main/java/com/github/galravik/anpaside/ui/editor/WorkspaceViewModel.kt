/*
 * Holds the session of one open project for the editor UI as Compose state: its open documents and
 * selection, a copy of the logger's entries, and the build and export flags. Opening a project
 * loads it off the main thread and then reopens the saved recent files, while a collector keeps
 * those files and their folds in the session preferences. Building saves every document, compiles
 * each module with the external compiler process, and packs a MIDlet jar that exportApk can later
 * turn into an APK. File actions go through the file manager and bump filesVersion so that file
 * listings refresh.
 */
package com.github.galravik.anpaside.ui.editor

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.github.galravik.anpaside.AppContainer
import com.github.galravik.anpaside.R
import com.github.galravik.anpaside.foundation.LogEntry
import com.github.galravik.anpaside.foundation.LogSeverity
import com.github.galravik.anpaside.foundation.ProcessResult
import com.github.galravik.anpaside.foundation.ProjectLayout
import com.github.galravik.anpaside.foundation.createDirectories
import com.github.galravik.anpaside.foundation.deleteOrThrow
import com.github.galravik.anpaside.foundation.writeAtomically
import com.github.galravik.anpaside.project.ApkOrientation
import com.github.galravik.anpaside.project.CreationResult
import com.github.galravik.anpaside.project.MidletMetadata
import com.github.galravik.anpaside.project.Project
import com.github.galravik.anpaside.project.ProjectNames
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import java.util.jar.Manifest

/** The open project, its open documents, the log, and building, running and exporting it. */
class WorkspaceViewModel(private val container: AppContainer) : ViewModel() {
    private val logger = container.logger
    private val preferences = container.sessionPreferences
    val documents = mutableStateListOf<EditorDocument>()
    /**
     * Index into documents; removals keep it within range through clampSelection.
     */
    var selectedDocumentIndex by mutableIntStateOf(0)
        private set
    val selectedDocument get() = documents.getOrNull(selectedDocumentIndex)
    var project by mutableStateOf<Project?>(null)
        private set
    val isProjectOpen get() = project != null
    val hasModifiedDocuments get() = documents.any { it.isModified }
    var isBuilding by mutableStateOf(false)
        private set
    var isExporting by mutableStateOf(false)
        private set
    val logEntries = mutableStateListOf<LogEntry>()
    val errorCount get() = logEntries.count { it.severity == LogSeverity.ERROR }

    /** Changes whenever files of the project are added, renamed or removed. */
    var filesVersion by mutableIntStateOf(0)
        private set

    init {
        // Copies every logger entry into the list the UI reads, for the lifetime of this view
        // model.
        viewModelScope.launch { logger.entries.collect { logEntries += it } }
        // Keeps the open files and their folds for the next start.
        viewModelScope.launch {
            // Re-emits whenever the project, the open files or their folded starts change, as far
            // as these are snapshot state. Nothing is written while no project is open.
            snapshotFlow { project to documents.map { it.file.path to it.foldedStarts } }.collect { (project, open) ->
                if (project == null) return@collect
                // Recent files are replaced by the current tabs, while folds are merged: entries
                // for open files are overwritten and those of closed files are kept.
                preferences.recentFiles = open.map { it.first }
                preferences.foldedBlockOffsets += open
            }
        }
        // Restores the last project only when its folder still exists.
        preferences.lastProject?.let { if (container.projectsDirectory.resolve(it).isDirectory) openProject(it) }
    }

    fun selectDocument(index: Int) { selectedDocumentIndex = index }

    fun closeDocument(index: Int) {
        documents.removeAt(index)
        // Keeps the same document selected: with tab 2 selected, closing tab 0 moves the selection
        // to 1.
        if (index < selectedDocumentIndex) selectedDocumentIndex--
        clampSelection()
    }

    /**
     * lastIndex is -1 for an empty list, so the upper bound is raised to 0 first; otherwise
     * coerceIn would throw.
     */
    private fun clampSelection() { selectedDocumentIndex = selectedDocumentIndex.coerceIn(0, documents.lastIndex.coerceAtLeast(0)) }

    fun openProject(name: String, onResult: (Boolean) -> Unit = {}) {
        val recent = preferences.recentFiles
        viewModelScope.launch {
            val opened = withContext(Dispatchers.IO) {
                // A load failure is reported and yields null, leaving the current project and tabs
                // as they were.
                runCatching { Project.load(container.projectsDirectory.resolve(name)) }.onFailure(::reportError).getOrNull()
            }
            if (opened != null) {
                documents.clear()
                project = opened
                preferences.lastProject = name
                // Only saved paths inside the new project's root that are still files are
                // reopened; File.startsWith compares whole path components.
                recent.map(::File).filter { it.startsWith(opened.rootDirectory) && it.isFile }.forEach(::openFile)
                if (documents.isEmpty()) openFile(opened.mainModule)
            }
            onResult(opened != null)
        }
    }

    /** Drops the saved open files and folds of a project, and closes it when it is open. */
    fun discardProjectSession(name: String) {
        val root = container.projectsDirectory.resolve(name)
        // Matching by path components leaves a project named demo2 untouched when demo is
        // discarded.
        preferences.recentFiles = preferences.recentFiles.filterNot { File(it).startsWith(root) }
        preferences.foldedBlockOffsets = preferences.foldedBlockOffsets.filterKeys { !File(it).startsWith(root) }
        if (project?.rootDirectory == root) {
            project = null
            documents.clear()
        }
    }

    fun openFile(file: File) {
        val index = documents.indexOfFirst { it.file == file }
        // A file that is already open is only selected, never read again.
        if (index >= 0) return selectDocument(index)
        // Folds saved for this path are restored. A read failure is reported and no tab is added.
        runCatching { EditorDocument(file, container.textFileStore.read(file), preferences.foldedBlockOffsets[file.path].orEmpty()) }
            .onSuccess { documents += it; selectedDocumentIndex = documents.lastIndex }
            .onFailure(::reportError)
    }

    fun saveAll(onResult: (Boolean) -> Unit = {}) {
        // all stops at the first failed write, so later modified documents are not tried and the
        // result is false.
        val saved = documents.filter { it.isModified }.all { document ->
            val text = document.text
            runCatching { container.textFileStore.write(document.file, text) }.onFailure(::reportError)
                .onSuccess { document.markSaved(text) }.isSuccess
        }
        onResult(saved)
    }

    fun createModule(name: String, replace: Boolean, onResult: (CreationResult) -> Unit) {
        val project = project ?: return
        // A name rejected by ProjectNames.check is answered with that result; an existing module
        // is replaced only when replace is set.
        val result = ProjectNames.check(name) ?: when {
            !replace && project.sourcesDirectory.resolve(name + ProjectLayout.PASCAL_EXTENSION).exists() -> CreationResult.ALREADY_EXISTS
            else -> runCatching { container.fileManager.createModule(project, name, UNIT_TEMPLATE, replace) }
                .onSuccess { file -> documents.removeAll { it.file == file }; openFile(file); filesVersion++ }
                .onFailure(::reportError).fold({ CreationResult.CREATED }, { CreationResult.FAILED })
        }
        onResult(result)
    }

    fun importDocument(uri: Uri, directoryPath: String) = projectFileAction {
        container.fileManager.import(container.contentResolver, uri, it, directoryPath)
    }

    fun renameFile(path: String, newName: String) = projectFileAction { project ->
        val source = File(path)
        val target = container.fileManager.rename(project, path, newName)
        // Tabs of the renamed path, or of anything under it, are pointed at the new location:
        // renaming folder src/a to src/b turns src/a/x.pas into src/b/x.pas.
        documents.forEach { if (it.file.startsWith(source)) it.file = target.resolve(it.file.relativeTo(source)) }
    }

    fun deleteFile(path: String) = projectFileAction { project ->
        container.fileManager.delete(project, path)
        // Closes the tab of the deleted file and the tabs of anything inside a deleted folder.
        documents.removeAll { it.file.startsWith(File(path)) }
        clampSelection()
    }

    private fun projectFileAction(action: (Project) -> Unit) {
        val project = project ?: return
        runCatching { action(project) }.onFailure(::reportError)
        // Bumped even when the action failed, so listings show whatever is on disk now.
        filesVersion++
    }

    fun reportError(error: Throwable) = logger.error(error)

    fun clearLog() = logEntries.clear()

    /** Opens the file and line that a compiler error names; other entries do nothing. */
    fun navigateTo(entry: LogEntry) {
        // The whole message must match; group 1 is the source path and group 2 the line.
        val match = COMPILER_ERROR.matchEntire(entry.message) ?: return
        openCompilerError(match.groupValues[1], match.groupValues[2].toInt())
    }

    fun openCompilerError(path: String, line: Int) {
        val sources = project?.sourcesDirectory ?: return
        // Relative paths are resolved against the sources folder. On success, openFile leaves the
        // opened document selected for moveToLine.
        openFile(File(path).takeIf { it.isAbsolute } ?: sources.resolve(path))
        selectedDocument?.moveToLine(line)
    }

    /**
     * Without a project, all three fields are empty.
     */
    fun currentProjectMetadata() = project?.metadata ?: MidletMetadata("", "", "")

    fun saveProjectMetadata(metadata: MidletMetadata, onResult: (Boolean) -> Unit) = updateProject(onResult) { it.metadata = metadata }

    fun saveApkSettings(orientation: ApkOrientation, showKeyboard: Boolean) = updateProject {
        it.orientation = orientation
        it.showKeyboard = showKeyboard
    }

    private fun updateProject(onResult: (Boolean) -> Unit = {}, change: (Project) -> Unit) {
        val project = project ?: return onResult(false)
        // The change is applied to the loaded project before saving. An error thrown by either
        // step is reported and yields false.
        onResult(runCatching { change(project); project.save() }.onFailure(::reportError).isSuccess)
    }

    /** Saves, compiles every module and packs the MIDlet jar, off the main thread. */
    fun buildProject(onBuilt: (BuiltMidlet) -> Unit) {
        val project = project ?: return
        // A second request while a build runs is ignored.
        if (isBuilding) return
        saveAll()
        // A document that failed to save stays modified, which stops the build here; the failure
        // was already logged.
        if (hasModifiedDocuments) return
        isBuilding = true
        logger.info(container.strings.get(R.string.log_build_started, project.name))
        viewModelScope.launch {
            // A failed compile and any thrown error both give null, which logs the build as
            // failed.
            val jar = withContext(Dispatchers.IO) { runCatching { if (compile(project)) pack(project) else null }.onFailure(::reportError).getOrNull() }
            isBuilding = false
            // The build rewrote the build and bin folders, so listings are refreshed whether or
            // not it succeeded.
            filesVersion++
            if (jar == null) return@launch logger.error(container.strings.get(R.string.log_build_failed))
            logger.info(container.strings.get(R.string.log_build_done, jar.path))
            onBuilt(BuiltMidlet(jar.path, project.name))
        }
    }

    /** Runs the compiler on each module, units first and the main program last. */
    private fun compile(project: Project): Boolean {
        // The output folder is wiped first, so class files from earlier builds are never packed.
        val output = project.buildDirectory.apply { deleteOrThrow() }.createDirectories()
        val modules = project.sourcesDirectory.listFiles { file -> file.name.endsWith(ProjectLayout.PASCAL_EXTENSION) }.orEmpty()
        // Sorting by the boolean puts false first, so the main module compiles after every unit;
        // the other modules keep the listing's order.
        for (module in modules.sortedBy { it == project.mainModule }) {
            // The compiler receives the module, the output folder and the libraries folder as
            // arguments.
            val arguments = listOf(container.compilerDirectory.resolve(COMPILER).path, module.path, output.path, project.librariesDirectory.path)
            when (val result = container.processRunner.run(arguments)) {
                is ProcessResult.Failed -> {
                    reportError(result.error)
                    return false
                }
                is ProcessResult.Completed -> {
                    // Lines that match the compiler error format are logged as errors, so
                    // navigateTo can open them.
                    result.output.lines().forEach { if (COMPILER_ERROR.matches(it)) logger.error(it) else logger.plain(it) }
                    if (result.exitCode != 0) return false
                }
            }
        }
        return true
    }

    private fun pack(project: Project): File {
        val metadata = project.metadata
        val manifest = Manifest().apply {
            mapOf(
                "Manifest-Version" to "1.0", "MIDlet-Name" to metadata.name, "MIDlet-Vendor" to metadata.vendor,
                "MIDlet-Version" to metadata.version, "MIDlet-1" to "${metadata.name}, , ${ProjectLayout.MAIN_CLASS.removeSuffix(ProjectLayout.CLASS_EXTENSION)}",
                "MicroEdition-Configuration" to "CLDC-1.0", "MicroEdition-Profile" to "MIDP-2.0",
            ).forEach { (key, value) -> mainAttributes.putValue(key, value) }
        }
        val jar = project.binaryDirectory.createDirectories().resolve(project.name + ProjectLayout.JAR_EXTENSION)
        jar.writeAtomically { stream ->
            JarOutputStream(stream, manifest).use { zip ->
                fun add(name: String, file: File) {
                    zip.putNextEntry(JarEntry(name))
                    file.inputStream().use { it.copyTo(zip) }
                    zip.closeEntry()
                }
                // Only class files directly inside the build folder are added, at the jar's root.
                project.buildDirectory.listFiles { file -> file.name.endsWith(ProjectLayout.CLASS_EXTENSION) }.orEmpty().forEach { add(it.name, it) }
                add(ProjectLayout.FRAMEWORK_CLASS, container.compilerDirectory.resolve(ProjectLayout.FRAMEWORK_CLASS))
                for (directory in listOf(project.librariesDirectory, project.resourcesDirectory)) {
                    // Libraries and resources are added recursively, each named by its path
                    // relative to its folder with forward slashes.
                    directory.walk().filter { it.isFile }.forEach { add(it.relativeTo(directory).invariantSeparatorsPath, it) }
                }
            }
        }
        return jar
    }

    /** Converts the built jar to an APK kept in the project's bin folder, off the main thread. */
    fun exportApk(built: BuiltMidlet, converter: (String, String, Boolean, ApkOrientation) -> Map<String, File>, onExported: (File) -> Unit) {
        val project = project ?: return
        isExporting = true
        viewModelScope.launch {
            val apk = withContext(Dispatchers.IO) {
                runCatching {
                    // Only the first file of the converter's result is kept. An empty result
                    // throws, which is reported like any other failure.
                    val converted = converter(built.jarPath, built.projectName, project.showKeyboard, project.orientation).values.first()
                    converted.copyTo(project.binaryDirectory.resolve(project.name + ProjectLayout.APK_EXTENSION), overwrite = true)
                }.onFailure(::reportError).getOrNull()
            }
            isExporting = false
            // Bumped whether or not the export succeeded, so listings show the bin folder as it
            // is.
            filesVersion++
            apk?.let { logger.info(container.strings.get(R.string.log_apk_saved, it.path)); onExported(it) }
        }
    }

    private companion object {
        const val COMPILER = "pascal-compiler"
        /**
         * A unit with empty interface and implementation sections and one %s slot.
         */
        const val UNIT_TEMPLATE = "unit %s;\n\ninterface\n\nimplementation\n\nend.\n"

        /** A compiler error line: `<source>.pas:<line>: <message>`. */
        val COMPILER_ERROR = Regex("(.+\\.pas):(\\d+): (.*)")
    }
}
