/*
 * Holds the view model, coroutine scope, snackbar host and saved message so the save routine can
 * be passed as a plain no-argument function. Each call forwards all four by name to
 * editorScreenSave.
 */
package com.github.galravik.anpaside.ui.editor

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

private class EditorScreenSaveAction(
    private val workspaceViewModel: WorkspaceViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val savedMessage: String,
) : () -> Unit {
    override fun invoke() = editorScreenSave(
        workspaceViewModel = workspaceViewModel,
        scope = scope,
        snackbarHostState = snackbarHostState,
        savedMessage = savedMessage,
    )
}
