/*
 * Hosts the app's top-level navigation. It builds one view-model factory from the application's
 * container, gets the editor, projects and settings view models up front, and switches among five
 * screens through a single saveable enum state. Each secondary screen returns to the editor
 * through its close callback or the system back gesture, so the editor is the root screen.
 */
package com.github.galravik.anpaside.ui

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.galravik.anpaside.AnpasideApplication
import com.github.galravik.anpaside.ui.about.LicensesScreen
import com.github.galravik.anpaside.ui.about.LicensesViewModel
import com.github.galravik.anpaside.ui.apk.ApkSettingsScreen
import com.github.galravik.anpaside.ui.editor.EditorScreen
import com.github.galravik.anpaside.ui.editor.WorkspaceViewModel
import com.github.galravik.anpaside.ui.projects.ProjectsScreen
import com.github.galravik.anpaside.ui.projects.ProjectsViewModel
import com.github.galravik.anpaside.ui.settings.SettingsScreen
import com.github.galravik.anpaside.ui.settings.SettingsViewModel

@Composable
fun AppRoot() {
    // The cast requires the application class to be AnpasideApplication; any other application
    // context throws ClassCastException here.
    val app = LocalContext.current.applicationContext as AnpasideApplication
    val factory = remember(app) { AppViewModelFactory(app.container) }
    // This one workspace instance goes to the editor, projects and APK settings screens, so a
    // project opened in ProjectsScreen is the one the editor then shows.
    val workspace: WorkspaceViewModel = viewModel(factory = factory)
    val projectsViewModel: ProjectsViewModel = viewModel(factory = factory)
    val settingsViewModel: SettingsViewModel = viewModel(factory = factory)
    // rememberSaveable keeps the current screen across configuration changes and state
    // restoration, starting at EDITOR.
    var screen by rememberSaveable { mutableStateOf(AppScreen.EDITOR) }

    // Enabled only away from the editor, so back on the editor falls through to the default
    // handling.
    BackHandler(enabled = screen != AppScreen.EDITOR) { screen = AppScreen.EDITOR }

    when (screen) {
        AppScreen.EDITOR -> EditorScreen(
            workspaceViewModel = workspace,
            settingsViewModel = settingsViewModel,
            onOpenProjects = { screen = AppScreen.PROJECTS },
            onOpenApkSettings = { screen = AppScreen.APK_SETTINGS },
            onOpenSettings = { screen = AppScreen.SETTINGS },
            onOpenLicenses = { screen = AppScreen.LICENSES },
        )
        // Closing and opening or creating a project both lead back to the editor.
        AppScreen.PROJECTS -> ProjectsScreen(
            viewModel = projectsViewModel,
            workspace = workspace,
            onClose = { screen = AppScreen.EDITOR },
            onNewOrOpened = { screen = AppScreen.EDITOR },
        )
        AppScreen.APK_SETTINGS -> ApkSettingsScreen(
            workspace = workspace,
            onClose = { screen = AppScreen.EDITOR },
        )
        AppScreen.SETTINGS -> SettingsScreen(
            viewModel = settingsViewModel,
            onClose = { screen = AppScreen.EDITOR },
        )
        AppScreen.LICENSES -> {
            // Requested only while the licenses screen is shown; after its first creation the
            // owner's store keeps returning the same instance.
            val licensesViewModel: LicensesViewModel = viewModel(factory = factory)
            LicensesScreen(
                viewModel = licensesViewModel,
                onClose = { screen = AppScreen.EDITOR },
            )
        }
    }
}
