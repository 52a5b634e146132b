/*
 * Shows the dialog chosen by the current EditorDialog value, or nothing when it is null, and
 * reports every close or follow-up through onDialogChange, so the caller owns the dialog state.
 * Module creation goes through createModule, which turns the workspace's CreationResult into the
 * next dialog: an Alert, an overwrite prompt, or closing. The manifest Save button and the Exit
 * dialog's Yes button close the dialog only when the workspace callback reports a successful save.
 */
package com.github.galravik.anpaside.ui.editor

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import com.github.galravik.anpaside.R
import com.github.galravik.anpaside.project.CreationResult
import com.github.galravik.anpaside.project.ProjectNames
import com.github.galravik.anpaside.ui.about.AboutDialog
import com.github.galravik.anpaside.ui.components.ConfirmDialog
import com.github.galravik.anpaside.ui.components.MessageDialog
import com.github.galravik.anpaside.ui.components.TextInputDialog

/** Renders the host of [EditorDialog]s driven by the [dialog] state. */
@Composable
fun EditorDialogHost(
    dialog: EditorDialog?,
    workspace: WorkspaceViewModel,
    onDialogChange: (EditorDialog?) -> Unit,
    onOpenLicenses: () -> Unit,
    onExit: () -> Unit,
) {
    // Both messages are resolved here, inside composition, because createModule runs later from
    // click callbacks where string resources cannot be read; the quantity and the format argument
    // are both the minimum name length.
    val nameTooShort = pluralStringResource(R.plurals.err_module_name_least_chars, ProjectNames.MIN_LENGTH, ProjectNames.MIN_LENGTH)
    val invalidName = stringResource(R.string.err_invalid_module_name)
    when (dialog) {
        // A null value draws no dialog; every handler below closes its dialog by passing null.
        null -> Unit
        EditorDialog.NewModule -> TextInputDialog(
            title = stringResource(R.string.dlg_title_new_module),
            label = stringResource(R.string.dlg_hint_module_name),
            confirmLabel = stringResource(R.string.dlg_btn_create),
            onConfirm = { createModule(workspace, onDialogChange, nameTooShort, invalidName, it, replace = false) },
            onDismiss = { onDialogChange(null) },
        )
        is EditorDialog.OverwriteModule -> ConfirmDialog(
            message = stringResource(R.string.err_module_exists),
            confirmLabel = stringResource(R.string.dlg_btn_rewrite),
            onConfirm = { createModule(workspace, onDialogChange, nameTooShort, invalidName, dialog.name, replace = true) },
            onDismiss = { onDialogChange(null) },
        )
        // The dialog closes only when saveProjectMetadata reports success; otherwise the
        // MidletManifest state is left unchanged.
        EditorDialog.MidletManifest -> MidletManifestDialog(
            initial = workspace.currentProjectMetadata(),
            onSave = { workspace.saveProjectMetadata(it) { saved -> if (saved) onDialogChange(null) } },
            onDismiss = { onDialogChange(null) },
        )
        // Opening the licenses first clears the dialog, so the About dialog does not stay open
        // behind them.
        EditorDialog.About -> AboutDialog(
            onShowLicenses = { onDialogChange(null); onOpenLicenses() },
            onClose = { onDialogChange(null) },
        )
        EditorDialog.NoJarHandler -> MessageDialog(
            title = stringResource(R.string.menu_run),
            message = stringResource(R.string.err_no_jar_app),
            onDismiss = { onDialogChange(null) },
        )
        // Yes saves all files and exits only after a successful save; No exits without saving; the
        // neutral action only closes the dialog and keeps the editor open.
        EditorDialog.Exit -> ConfirmDialog(
            title = stringResource(R.string.menu_exit),
            message = stringResource(R.string.dlg_msg_save_modified_files),
            confirmLabel = stringResource(R.string.dlg_btn_yes),
            dismissLabel = stringResource(R.string.dlg_btn_no),
            onConfirm = { workspace.saveAll { saved -> if (saved) onExit() } },
            onDismiss = onExit,
            neutralAction = { onDialogChange(null) },
        )
        is EditorDialog.Alert -> MessageDialog(
            title = stringResource(R.string.dlg_title_invalid_value),
            message = dialog.message,
            onDismiss = { onDialogChange(null) },
        )
    }
}

/**
 * Runs the workspace's module creation and maps its result to the next dialog state, using the
 * messages that were resolved during composition.
 */
private fun createModule(
    workspace: WorkspaceViewModel,
    onDialogChange: (EditorDialog?) -> Unit,
    nameTooShort: String,
    invalidName: String,
    name: String,
    replace: Boolean,
) {
    workspace.createModule(name, replace) { result ->
        onDialogChange(
            when (result) {
                CreationResult.NAME_TOO_SHORT -> EditorDialog.Alert(nameTooShort)
                CreationResult.INVALID_NAME -> EditorDialog.Alert(invalidName)
                // The prompt keeps the name, so confirming it runs createModule again with the
                // same name and replace set to true.
                CreationResult.ALREADY_EXISTS -> EditorDialog.OverwriteModule(name)
                // A failed creation closes the dialog just like a successful one, and no message
                // is shown here.
                CreationResult.CREATED, CreationResult.FAILED -> null
            },
        )
    }
}
