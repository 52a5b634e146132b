/*
 * A () -> Unit value that repeats one save call with the same four values each time. It keeps no
 * state beyond them, and every detail of saving lives in editorScreenSave.
 */
package com.github.galravik.anpaside.ui.editor

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

/**
 * Binds all editorScreenSave arguments at construction, so invoking it needs no arguments.
 */
private class CodeEditorSaveAction(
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
