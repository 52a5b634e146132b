/*
 * Supplies the labels and title of the manifest dialog; the button labels use a RowScope receiver,
 * matching a Material button's content parameter.
 */
@file:Suppress("ktlint:standard:function-naming")

package com.github.galravik.anpaside.ui.editor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.github.galravik.anpaside.R

internal val saveButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.menu_file_save))
}

internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.dlg_btn_cancel))
}

/**
 * A fixed literal rather than a string resource, so it is not localized.
 */
internal val manifestTitle: @Composable () -> Unit = { Text(text = "MANIFEST.MF") }
