/*
 * Builds the navigation drawer of the open project: fixed action entries, then a flat, indented
 * listing of every file and folder under the project root. The listing is recomputed only when the
 * project or workspace.filesVersion changes, so the workspace must bump that counter after it
 * changes files on disk. Rename and delete from a row's menu set a local state that shows a
 * dialog. The dialog's confirm button calls the workspace, and either of its buttons clears the
 * state.
 */
package com.github.galravik.anpaside.ui.editor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.github.galravik.anpaside.R
import com.github.galravik.anpaside.ui.components.ConfirmDialog
import com.github.galravik.anpaside.ui.components.TextInputDialog
import java.io.File

/** The project's actions and its files as a tree, folders first. */
@Composable
fun ProjectFilesDrawer(
    workspace: WorkspaceViewModel,
    onNewModule: () -> Unit,
    onMidletManifest: () -> Unit,
    onOpenApkSettings: () -> Unit,
    onExportApk: () -> Unit,
    onImport: (String) -> Unit,
    onShare: (String) -> Unit,
    onClose: () -> Unit,
) = ModalDrawerSheet { Column(Modifier.verticalScroll(rememberScrollState())) {
    val project = workspace.project
    Text(project?.name ?: stringResource(R.string.lbl_project_files), Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
    // Without a project, only the title is shown.
    if (project == null) return@Column
    var renaming by remember { mutableStateOf<File?>(null) }
    var deleting by remember { mutableStateOf<File?>(null) }
    val files = remember(project, workspace.filesVersion) { tree(project.rootDirectory, 0) }
    // Each pair is a label and its action; the manifest entry uses the literal file name as its
    // label.
    listOf(
        stringResource(R.string.dlg_title_new_module) to onNewModule, "MANIFEST.MF" to onMidletManifest,
        stringResource(R.string.lbl_apk_settings) to onOpenApkSettings, stringResource(R.string.lbl_export_apk) to onExportApk,
    ).forEach { (label, action) -> NavigationDrawerItem({ Text(label) }, false, action, Modifier.padding(horizontal = 12.dp)) }
    HorizontalDivider()
    files.forEach { (file, depth) ->
        var menu by remember { mutableStateOf(false) }
        // Only files react to clicks, and opening one also closes the drawer.
        Row(Modifier.fillMaxWidth().clickable(enabled = file.isFile) { workspace.openFile(file); onClose() }, verticalAlignment = Alignment.CenterVertically) {
            // Indentation grows by 16 dp per level, so a depth of 2 starts at 48 dp.
            Text(if (file.isDirectory) "${file.name}/" else file.name, Modifier.weight(1f).padding(start = 16.dp + 16.dp * depth))
            Box {
                IconButton({ menu = true }, content = treeRowMoreActionsIcon)
                DropdownMenu(menu, { menu = false }) {
                    @Composable
                    fun item(label: Int, action: () -> Unit) = DropdownMenuItem({ Text(stringResource(label)) }, { menu = false; onClose(); action() })
                    if (file.isDirectory) item(R.string.lbl_import) { onImport(file.path) } else item(R.string.lbl_share) { onShare(file.path) }
                    item(R.string.lbl_rename) { renaming = file }
                    item(R.string.lbl_delete) { deleting = file }
                }
            }
        }
    }
    // Shown while a file is chosen for renaming; both confirming and cancelling clear the choice.
    renaming?.let { file ->
        TextInputDialog(stringResource(R.string.lbl_rename), file.name, stringResource(R.string.lbl_rename), { workspace.renameFile(file.path, it); renaming = null }, { renaming = null })
    }
    deleting?.let { file ->
        ConfirmDialog(stringResource(R.string.dlg_msg_delete, file.name), stringResource(R.string.lbl_delete), { workspace.deleteFile(file.path); deleting = null }, { deleting = null })
    }
} }

/**
 * Lists directory depth-first, pairing each entry with its depth. Sorting by isFile puts folders
 * (false) before files, then entries are sorted by name, and a folder's contents follow it
 * directly. A root holding src/a.pas and b.txt gives (src, 0), (a.pas, 1), (b.txt, 0). An
 * unreadable folder lists as empty.
 */
private fun tree(directory: File, depth: Int): List<Pair<File, Int>> =
    directory.listFiles().orEmpty().sortedWith(compareBy({ it.isFile }, { it.name })).flatMap { listOf(it to depth) + if (it.isDirectory) tree(it, depth + 1) else emptyList() }
