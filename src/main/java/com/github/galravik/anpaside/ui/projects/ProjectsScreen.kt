/*
 * Lists the saved projects, with a button to create a project and a share button on each row.
 * Tapping a row opens the project in the workspace and calls onNewOrOpened only when loading
 * succeeded. Sharing first writes the project's ZIP and then offers it to other apps. The project
 * list is reloaded whenever a new view model enters composition.
 */
package com.github.galravik.anpaside.ui.projects

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.github.galravik.anpaside.R
import com.github.galravik.anpaside.ui.components.BackScaffold
import com.github.galravik.anpaside.ui.editor.WorkspaceViewModel
import com.github.galravik.anpaside.ui.platform.shareFile

@Composable
fun ProjectsScreen(viewModel: ProjectsViewModel, workspace: WorkspaceViewModel, onClose: () -> Unit, onNewOrOpened: () -> Unit) {
    val context = LocalContext.current
    // Resolved here because the click handler below cannot read resources through a composable
    // call.
    val noShareApp = stringResource(R.string.err_no_share_app)
    var newProject by remember { mutableStateOf(false) }
    LaunchedEffect(viewModel) { viewModel.refresh() }
    BackScaffold(stringResource(R.string.lbl_projects), onClose, actions = {
        IconButton({ newProject = true }) { Icon(Icons.Default.Add, stringResource(R.string.dlg_title_new_project)) }
    }) {
        LazyColumn {
            items(viewModel.projects) { name ->
                ListItem(
                    headlineContent = { Text(name) },
                    modifier = Modifier.clickable { workspace.openProject(name) { opened -> if (opened) onNewOrOpened() } },
                    trailingContent = {
                        IconButton({
                            // The ZIP is written synchronously inside the click handler; a failure
                            // is reported and nothing is shared.
                            runCatching { viewModel.export(name) }.onFailure(workspace::reportError).onSuccess {
                                // shareFile returns false when no app accepts the file or when
                                // starting it failed, and either case shows the toast.
                                if (!shareFile(context, it.path, workspace::reportError)) Toast.makeText(context, noShareApp, Toast.LENGTH_SHORT).show()
                            }
                        }) { Icon(Icons.Default.Share, stringResource(R.string.action_export_zip, name)) }
                    },
                )
            }
        }
    }
    NewProjectDialogs(viewModel, workspace, newProject, onDismiss = { newProject = false }, onCreated = onNewOrOpened)
}
