/*
 * Holds the overflow icon shown on project tree rows.
 */
@file:Suppress("ktlint:standard:function-naming")

package com.github.galravik.anpaside.ui.editor

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.github.galravik.anpaside.R

/**
 * Uses the same drawable and description as editorMoreActionsIcon, but is sized to 18 dp, whereas
 * that icon keeps the default size.
 */
internal val treeRowMoreActionsIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_more_vert),
        contentDescription = stringResource(id = R.string.menu_more_actions),
        modifier = Modifier.size(size = 18.dp),
    )
}
