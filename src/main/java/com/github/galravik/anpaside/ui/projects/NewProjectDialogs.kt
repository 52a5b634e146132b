/*
 * Runs the new-project flow: a name-input dialog, an overwrite confirmation when the name is
 * taken, and a message dialog for rejected names. Both the input and the confirmation pass the
 * name to create. create asks the projects view model to build the project and feeds the result
 * back into two local states, existingName and nameError. Whenever either is non-null, its dialog
 * is shown. Confirming an overwrite repeats the same call with discardSession set, and a created
 * project is opened in the workspace before onCreated runs.
 */
package com.github.galravik.anpaside.ui.projects

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource

import com.github.galravik.anpaside.R
import com.github.galravik.anpaside.project.CreationResult
import com.github.galravik.anpaside.project.ProjectNames
import com.github.galravik.anpaside.ui.components.ConfirmDialog
import com.github.galravik.anpaside.ui.components.MessageDialog
import com.github.galravik.anpaside.ui.components.TextInputDialog
import com.github.galravik.anpaside.ui.editor.WorkspaceViewModel

@Composable
fun NewProjectDialogs(projectsViewModel: ProjectsViewModel, workspaceViewModel: WorkspaceViewModel, visible: Boolean, onDismiss: () -> Unit, onCreated: () -> Unit = {}) {
    // Holds the name that was reported as already existing. While it is non-null the overwrite
    // confirmation stays on screen.
    var existingName by remember { mutableStateOf<String?>(null) }
    // Holds the text for the invalid-value message dialog. Dismissing that dialog sets it back to
    // null.
    var nameError by remember { mutableStateOf<String?>(null) }
    // Both messages are resolved here during composition because the result callback runs outside
    // it, where string resources cannot be read. The minimum length picks the plural form and also
    // fills the number in the text.
    val tooShortMessage = pluralStringResource(R.plurals.err_project_name_least_chars, ProjectNames.MIN_LENGTH, ProjectNames.MIN_LENGTH)
    val invalidNameMessage = stringResource(R.string.err_invalid_project_name)

    if (visible) {
        TextInputDialog(
            stringResource(R.string.dlg_title_new_project),
            stringResource(R.string.dlg_hint_project_name),
            stringResource(R.string.dlg_btn_create),
            { name -> create(projectsViewModel, onDismiss, tooShortMessage, invalidNameMessage, workspaceViewModel, { nameError = it }, { existingName = it }, onCreated, name, discardSession = false) },
            onDismiss,
            projectsViewModel.projectsDirectory
        )
    }

    // The project already exists: offer to overwrite it
    existingName?.let { projectName ->
        ConfirmDialog(
            stringResource(R.string.err_project_exists),
            confirmLabel = stringResource(R.string.dlg_btn_rewrite),
            onConfirm = { create(projectsViewModel, onDismiss, tooShortMessage, invalidNameMessage, workspaceViewModel, { nameError = it }, { existingName = it }, onCreated, projectName, discardSession = true) },
            onDismiss = { existingName = null }
        )
    }

    nameError?.let {
        MessageDialog(stringResource(R.string.dlg_title_invalid_value), it, onDismiss = { nameError = null })
    }
}

/**
 * Maps each creation result to dialog state. Every branch calls onDismiss, so the input dialog
 * closes whatever the outcome. The two name errors then set nameError, so the message dialog takes
 * its place.
 */
private fun create(projectsViewModel: ProjectsViewModel, onDismiss: () -> Unit, tooShortMessage: String, invalidNameMessage: String, workspaceViewModel: WorkspaceViewModel, setNameError: (String?) -> Unit, setExistingName: (String?) -> Unit, onCreated: () -> Unit, name: String, discardSession: Boolean) {
    projectsViewModel.create(name, discardSession = discardSession) { result ->
        when (result) {
            CreationResult.NAME_TOO_SHORT -> {
                onDismiss()
                setNameError(tooShortMessage)
            }

            CreationResult.INVALID_NAME -> {
                onDismiss()
                setNameError(invalidNameMessage)
            }

            // The typed name is kept so the confirmation can retry creation with the same name.
            CreationResult.ALREADY_EXISTS -> {
                setExistingName(name)
                onDismiss()
            }

            // Clearing existingName also closes the confirmation dialog when this call came from
            // it.
            CreationResult.CREATED -> {
                setExistingName(null)
                onDismiss()
                // Only the overwrite path discards the project's session, and it does so before
                // opening; the first attempt passes false.
                if (discardSession) {
                    workspaceViewModel.discardProjectSession(name)
                }
                // onCreated runs only when opening reports success. A failed open leaves every
                // dialog closed and shows no message.
                workspaceViewModel.openProject(name) { opened ->
                    if (opened) {
                        onCreated()
                    }
                }
            }

            // A failure clears state and closes the dialogs without showing any message.
            CreationResult.FAILED -> {
                setExistingName(null)
                onDismiss()
            }
        }
    }
}
