/*
 * Shows a dialog with one single-line field per MIDlet manifest attribute. It edits a local copy
 * of initial and hands the edited copy to onSave only when the confirm button is pressed, so
 * cancelling or dismissing leaves the caller's value untouched.
 */
package com.github.galravik.anpaside.ui.editor

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.github.galravik.anpaside.project.MidletMetadata

/** Edits the MIDlet attributes of the jar's manifest; the field labels are the attribute names. */
@Composable
fun MidletManifestDialog(initial: MidletMetadata, onSave: (MidletMetadata) -> Unit, onDismiss: () -> Unit) {
    // Seeded once from initial with no key, so a new initial passed while the dialog stays shown
    // does not reset the fields. Each keystroke replaces the whole copy through copy().
    var metadata by remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = manifestTitle,
        text = {
            Column {
                OutlinedTextField(metadata.name, { metadata = metadata.copy(name = it) }, label = { Text("MIDlet-Name") }, singleLine = true)
                OutlinedTextField(metadata.vendor, { metadata = metadata.copy(vendor = it) }, label = { Text("MIDlet-Vendor") }, singleLine = true)
                OutlinedTextField(metadata.version, { metadata = metadata.copy(version = it) }, label = { Text("MIDlet-Version") }, singleLine = true)
            }
        },
        confirmButton = { TextButton({ onSave(metadata) }, content = saveButtonContent) },
        dismissButton = { TextButton(onDismiss, content = cancelButtonContent) },
    )
}
