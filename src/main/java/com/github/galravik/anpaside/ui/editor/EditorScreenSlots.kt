/*
 * Defines the editor screen's icons, snackbar and projects-button label as composable lambdas held
 * in top-level properties. Each icon pairs a drawable with a string resource that serves as its
 * accessibility description. Resources are read during composition, so the text follows the
 * current locale. Because these are properties rather than functions, every read returns the same
 * lambda instance.
 */
@file:Suppress("ktlint:standard:function-naming")

package com.github.galravik.anpaside.ui.editor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.github.galravik.anpaside.R

internal val projectFilesIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_menu),
        contentDescription = stringResource(id = R.string.lbl_project_files),
    )
}

internal val runIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_play_arrow),
        contentDescription = stringResource(id = R.string.menu_run),
    )
}

internal val saveIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_save),
        contentDescription = stringResource(id = R.string.menu_file_save),
    )
}

internal val editorMoreActionsIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_more_vert),
        contentDescription = stringResource(id = R.string.menu_more_actions),
    )
}

/**
 * Colors are read from MaterialTheme when the snackbar composes, so they follow the active color
 * scheme. The message, the action and the dismiss state all come from the SnackbarData passed in.
 */
internal val editorSnackbar: @Composable (SnackbarData) -> Unit = { data -> Snackbar(snackbarData = data, containerColor = MaterialTheme.colorScheme.surfaceContainerHigh, contentColor = MaterialTheme.colorScheme.onSurface, actionColor = MaterialTheme.colorScheme.primary, dismissActionContentColor = MaterialTheme.colorScheme.onSurfaceVariant) }

internal val projectsButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.lbl_projects))
}
