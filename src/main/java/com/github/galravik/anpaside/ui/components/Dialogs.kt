/*
 * Shared dialog and screen frames. ConfirmDialog puts onConfirm on its confirm button and
 * onDismiss on a button labelled dismissLabel. With neutralAction, an extra Cancel button and a
 * tap outside call that action instead of onDismiss. TextInputDialog shows its note as the field's
 * supporting text. BackScaffold lays its content in a column that fills the space left inside the
 * scaffold's padding.
 */
package com.github.galravik.anpaside.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.github.galravik.anpaside.R

/** Asks to confirm; with [neutralAction], a third button (and a tap outside) only closes it. */
@Composable
fun ConfirmDialog(
    message: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    title: String? = null,
    dismissLabel: String = stringResource(R.string.dlg_btn_cancel),
    neutralAction: (() -> Unit)? = null,
) = AlertDialog(
    onDismissRequest = neutralAction ?: onDismiss,
    title = title?.let { { Text(it) } },
    text = { Text(message) },
    confirmButton = { TextButton(onConfirm) { Text(confirmLabel) } },
    dismissButton = {
        neutralAction?.let { TextButton(it) { Text(stringResource(R.string.dlg_btn_cancel)) } }
        TextButton(onDismiss) { Text(dismissLabel) }
    },
)

/**
 * A one-button notice: OK and a tap outside both call onDismiss.
 */
@Composable
fun MessageDialog(title: String, message: String, onDismiss: () -> Unit) = AlertDialog(
    onDismissRequest = onDismiss,
    title = { Text(title) },
    text = { Text(message) },
    confirmButton = { TextButton(onDismiss) { Text(stringResource(R.string.dlg_btn_ok)) } },
)

/** Asks for one line of text; [note] is shown under the field. */
@Composable
fun TextInputDialog(title: String, label: String, confirmLabel: String, onConfirm: (String) -> Unit, onDismiss: () -> Unit, note: String? = null) {
    // Starts empty and lives as long as the dialog stays composed, so closing and reopening the
    // dialog clears the field.
    var text by remember { mutableStateOf("") }
    // Confirm hands over the trimmed text, so "  Foo " arrives as "Foo". Validating and closing
    // are left to onConfirm, and an empty field still calls it.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { OutlinedTextField(text, { text = it }, label = { Text(label) }, singleLine = true, supportingText = note?.let { { Text(it) } }) },
        confirmButton = { TextButton({ onConfirm(text.trim()) }) { Text(confirmLabel) } },
        dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.dlg_btn_cancel)) } },
    )
}

/** A full screen with a top bar whose back button calls [onClose]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BackScaffold(title: String, onClose: () -> Unit, actions: @Composable () -> Unit = {}, content: @Composable () -> Unit) = Scaffold(
    topBar = {
        TopAppBar(
            title = { Text(title) },
            navigationIcon = { IconButton(onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.cd_back)) } },
            actions = { actions() },
        )
    },
) { padding -> Column(Modifier.padding(padding).fillMaxSize()) { content() } }
