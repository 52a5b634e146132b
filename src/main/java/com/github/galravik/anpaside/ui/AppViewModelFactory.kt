/*
 * Lists the app's screens and builds each view model from the AppContainer, handing each one only
 * the parts it needs.
 */
package com.github.galravik.anpaside.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.github.galravik.anpaside.AppContainer
import com.github.galravik.anpaside.ui.about.LicensesViewModel
import com.github.galravik.anpaside.ui.editor.WorkspaceViewModel
import com.github.galravik.anpaside.ui.projects.ProjectsViewModel
import com.github.galravik.anpaside.ui.settings.SettingsViewModel

enum class AppScreen { EDITOR, PROJECTS, APK_SETTINGS, SETTINGS, LICENSES }

class AppViewModelFactory(private val container: AppContainer) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        WorkspaceViewModel::class.java -> WorkspaceViewModel(container)
        ProjectsViewModel::class.java -> ProjectsViewModel(container)
        SettingsViewModel::class.java -> SettingsViewModel(container.settingsPreferences)
        // Reading licensesText here triggers its lazy load of the raw resource.
        LicensesViewModel::class.java -> LicensesViewModel(container.licensesText)
        else -> throw IllegalArgumentException("Unknown view model: $modelClass")
    } as T
}
