/*
 * Opens the given drawer and, being suspend, must run inside a coroutine.
 */
package com.github.galravik.anpaside.ui.editor

import androidx.compose.material3.DrawerState

private suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
