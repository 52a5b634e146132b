/*
 * Builds two pieces of editor chrome in Compose: an overflow dropdown with six actions and a
 * scrollable tab row for open documents. Both keep no state of their own. The caller supplies
 * whether the menu is expanded, the document list and the selected index, and gets every user
 * action back through lambdas. It must update that state for the UI to change. Each menu entry
 * closes the menu before running its action, and each tab offers a close icon that reports the
 * tab's position.
 */
package com.github.galravik.anpaside.ui.editor

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.github.galravik.anpaside.R

@Composable
fun EditorOverflowMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    onOpenProjects: () -> Unit,
    onToggleLog: () -> Unit,
    onOpenSettings: () -> Unit,
    onDocumentation: () -> Unit,
    onAbout: () -> Unit,
    onExit: () -> Unit,
) {
    // Entries appear in call order, and each receives onDismiss so that picking any action also
    // closes the menu.
    DropdownMenu(expanded, onDismiss) {
        EditorOverflowMenuItem(onDismiss, R.drawable.ic_folder, R.string.lbl_projects, onOpenProjects)
        EditorOverflowMenuItem(onDismiss, R.drawable.ic_subject, R.string.lbl_log, onToggleLog)
        EditorOverflowMenuItem(onDismiss, R.drawable.ic_settings, R.string.menu_settings, onOpenSettings)
        EditorOverflowMenuItem(onDismiss, R.drawable.ic_help, R.string.menu_documentation, onDocumentation)
        EditorOverflowMenuItem(onDismiss, R.drawable.ic_info, R.string.menu_about, onAbout)
        EditorOverflowMenuItem(onDismiss, R.drawable.ic_logout, R.string.menu_exit, onExit)
    }
}

@Composable
private fun EditorOverflowMenuItem(
    onDismiss: () -> Unit,
    @DrawableRes icon: Int,
    @StringRes text: Int,
    onClick: () -> Unit,
) {
    // onDismiss runs before onClick, so the menu is already asked to close when the action starts.
    // The icon has no content description because the text beside it labels the entry.
    DropdownMenuItem(
        text = { Text(stringResource(text)) },
        onClick = {
            onDismiss()
            onClick()
        },
        leadingIcon = {
            Icon(painterResource(icon), null, Modifier.size(20.dp))
        },
    )
}

@Composable
fun EditorTabs(
    documents: List<EditorDocument>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    onClose: (Int) -> Unit,
) {
    // With no documents lastIndex is -1, and coerceIn(0, -1) would throw, so nothing is drawn
    // instead.
    if (documents.isEmpty()) return
    // Keeps a stale index in range, e.g. selectedIndex 5 with three documents selects index 2, and
    // -1 selects index 0.
    val selected = selectedIndex.coerceIn(0, documents.lastIndex)
    PrimaryScrollableTabRow(selectedTabIndex = selected, edgePadding = 0.dp) {
        documents.forEachIndexed { index, document ->
            Tab(
                selected = index == selected,
                onClick = { onSelect(index) },
                text = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Modified documents get a bullet after their name
                        Text(
                            if (document.isModified) "${document.name} \u2022" else document.name,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(Modifier.width(6.dp))
                        // The close icon has its own clickable, which reports onClose with this
                        // tab's position in documents, separately from the tab's onSelect.
                        Icon(
                            painterResource(R.drawable.ic_close),
                            stringResource(R.string.pmenu_tab_close),
                            Modifier
                                .size(16.dp)
                                .clickable { onClose(index) },
                        )
                    }
                },
            )
        }
    }
}
