/*
 * Edits two APK options of the open project through a choice row and a switch row, keeping their
 * values in local Compose state.
 */
package com.github.galravik.anpaside.ui.apk

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.github.galravik.anpaside.R
import com.github.galravik.anpaside.project.ApkOrientation
import com.github.galravik.anpaside.ui.components.BackScaffold
import com.github.galravik.anpaside.ui.editor.WorkspaceViewModel
import com.github.galravik.anpaside.ui.settings.ChoiceRow
import com.github.galravik.anpaside.ui.settings.SwitchRow

/** The open project's APK orientation and keyboard flag, saved in its project file on each change. */
@Composable
fun ApkSettingsScreen(workspace: WorkspaceViewModel, onClose: () -> Unit) = BackScaffold(stringResource(R.string.lbl_apk_settings), onClose) {
    // With no open project, the screen shows only its top bar.
    val project = workspace.project ?: return@BackScaffold
    // Keyed by project, so opening another project reloads both values from it.
    var orientation by remember(project) { mutableStateOf(project.orientation) }
    var showKeyboard by remember(project) { mutableStateOf(project.showKeyboard) }
    val labels = mapOf(ApkOrientation.PORTRAIT to stringResource(R.string.lbl_portrait), ApkOrientation.LANDSCAPE to stringResource(R.string.lbl_landscape))
    ChoiceRow(stringResource(R.string.lbl_orientation), ApkOrientation.entries, orientation, labels::getValue) {
        // The local state is set first, so the save that follows sends the new choice together
        // with the unchanged keyboard flag.
        orientation = it
        workspace.saveApkSettings(orientation, showKeyboard)
    }
    SwitchRow(stringResource(R.string.lbl_show_keyboard), showKeyboard) {
        // Likewise, both values go to every save, since saveApkSettings takes the pair.
        showKeyboard = it
        workspace.saveApkSettings(orientation, showKeyboard)
    }
}
