/*
 * Holds the log panel's two icons as composable lambdas, each resolving its drawable and
 * accessibility description from resources when composed.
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
 * Drawn at 18 dp, smaller than Material's 24 dp default, while the hide icon below keeps the
 * default size.
 */
internal val clearLogIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_delete),
        contentDescription = stringResource(id = R.string.lbl_log_clear),
        modifier = Modifier.size(size = 18.dp),
    )
}

internal val hideLogIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_expand_more),
        contentDescription = stringResource(id = R.string.lbl_log_hide),
    )
}
