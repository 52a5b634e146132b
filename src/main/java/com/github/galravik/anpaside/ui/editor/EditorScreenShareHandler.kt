/*
 * Binds context, view model, scope, snackbar host and the no-share-app message so
 * editorScreenShare can be handed out as a one-string function. Each call adds the given path and
 * forwards everything by name.
 */
package com.github.galravik.anpaside.ui.editor

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

private class EditorScreenShareHandler(
    private val context: Context,
    private val workspaceViewModel: WorkspaceViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val noShareAppMessage: String,
) : (String) -> Unit {
    override fun invoke(path: String) = editorScreenShare(
        context = context,
        workspaceViewModel = workspaceViewModel,
        scope = scope,
        snackbarHostState = snackbarHostState,
        noShareAppMessage = noShareAppMessage,
        path = path,
    )
}
