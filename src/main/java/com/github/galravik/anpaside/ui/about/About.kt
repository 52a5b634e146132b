/*
 * Provides the about dialog and the licence screen. The dialog shows the app name and installed
 * version, and its second button leads to the licence list. LicensesViewModel parses that list
 * once, when it is built.
 */
package com.github.galravik.anpaside.ui.about

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import com.github.galravik.anpaside.R
import com.github.galravik.anpaside.ui.components.BackScaffold

data class License(val library: String, val license: String)

/** Reads the licence list: one entry per paragraph, the library on its first line, its licence on the next. */
class LicensesViewModel(text: String) : ViewModel() {
    /**
     * Blank lines, even ones holding spaces, separate entries. For example, the lines "Lib A",
     * "MIT", blank, "Lib B" give two entries, the second with an empty licence because it has no
     * second line.
     */
    val licenses = text.trim().split(Regex("\\n\\s*\\n")).map { entry -> entry.trim().lines().let { License(it[0], it.getOrElse(1) { "" }) } }
}

@Composable
fun AboutDialog(onShowLicenses: () -> Unit, onClose: () -> Unit) {
    val context = LocalContext.current
    // versionName may be null, which the label turns into an empty string.
    val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(stringResource(R.string.app_name)) },
        text = { Text(stringResource(R.string.lbl_version, version.orEmpty())) },
        confirmButton = { TextButton(onClose) { Text(stringResource(R.string.dlg_btn_ok)) } },
        dismissButton = { TextButton(onShowLicenses) { Text(stringResource(R.string.lbl_licenses)) } },
    )
}

@Composable
fun LicensesScreen(viewModel: LicensesViewModel, onClose: () -> Unit) = BackScaffold(stringResource(R.string.lbl_licenses), onClose) {
    // One list item per parsed entry, with the library as headline and its licence below.
    LazyColumn { items(viewModel.licenses) { ListItem(headlineContent = { Text(it.library) }, supportingContent = { Text(it.license) }) } }
}
