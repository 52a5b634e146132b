/*
 * Shows the saved message in a snackbar, suspending until that snackbar is dismissed.
 */
package com.github.galravik.anpaside.ui.editor

import androidx.compose.material3.SnackbarHostState

private suspend fun showSavedMessage(
    snackbarHostState: SnackbarHostState,
    savedMessage: String,
) {
    snackbarHostState.showSnackbar(savedMessage)
}
