/*
 * Builds the main editing screen: a navigation drawer of project files wraps a scaffold whose top
 * bar holds build-and-run, save and an overflow menu, and whose body stacks document tabs, the
 * code editor or a placeholder, a symbol bar and a log panel. Project data and every project
 * action go through WorkspaceViewModel, while display options are read from SettingsViewModel's
 * state. The screen keeps only UI state: log visibility, the open menu, the current dialog and the
 * directory waiting for an import. Build, export, save and share results come back through
 * callbacks that either set a dialog or post a snackbar.
 */
package com.github.galravik.anpaside.ui.editor

import android.content.Context
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.github.galravik.anpaside.R
import com.github.galravik.anpaside.ui.platform.convertMidletForExport
import com.github.galravik.anpaside.ui.platform.launchInBuiltInEmulator
import com.github.galravik.anpaside.ui.platform.launchInExternalEmulator
import com.github.galravik.anpaside.ui.platform.shareFile
import com.github.galravik.anpaside.ui.settings.SettingsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Opened through the platform URI handler from the overflow menu's documentation entry.
 */
private const val DOCS_URL = "https://docs.example/midletpascal"

/**
 * Moving to projects, APK settings, settings and licenses is left to the caller's lambdas, while
 * exiting finishes the hosting activity, which does nothing when LocalActivity is null.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditorScreen(
    workspaceViewModel: WorkspaceViewModel,
    settingsViewModel: SettingsViewModel,
    onOpenProjects: () -> Unit,
    onOpenApkSettings: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenLicenses: () -> Unit,
    modifier: Modifier = Modifier,
    ) {
    // Settings are read during composition, so a change to font size, highlighting, line numbers,
    // wrapping or emulator choice recomposes the screen with the new values.
    val settings = settingsViewModel.state
    val context = LocalContext.current
    val activity = LocalActivity.current
    val focusManager = LocalFocusManager.current
    val uriHandler = LocalUriHandler.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // A bottom IME inset above zero counts as the keyboard being shown; when it is hidden the
    // inset is 0 and the symbol bar is left out.
    val keyboardVisible = WindowInsets.ime.getBottom(LocalDensity.current) > 0
    // Resolved here because stringResource only works in composition, while the save and share
    // helpers run later from callbacks.
    val msgSaved = stringResource(R.string.msg_saved)
    val errNoShareApp = stringResource(R.string.err_no_share_app)

    var logVisible by rememberSaveable { mutableStateOf(false) }
    // Starts at the current error count, so errors that already exist when the screen first
    // appears do not pop the log open, and it is saveable so it survives configuration changes.
    var seenErrors by rememberSaveable { mutableIntStateOf(workspaceViewModel.errorCount) }
    var menuExpanded by remember { mutableStateOf(false) }
    // Null means no dialog, so at most one dialog is shown at a time.
    var dialog by remember { mutableStateOf<EditorDialog?>(null) }
    // Holds the target directory between the drawer's import tap and the picker result; an empty
    // value makes the result be ignored.
    var importDirectory by remember { mutableStateOf("") }

    // Back is intercepted only while the log is open or documents are unsaved. With the log open,
    // the first press just hides it; a later press with unsaved changes asks through the Exit
    // dialog, and otherwise the system handles back.
    val handlesBack = logVisible || workspaceViewModel.hasModifiedDocuments
    BackHandler(enabled = handlesBack) { if (logVisible) logVisible = false else dialog = EditorDialog.Exit }

    // Show the log as soon as new errors appear
    LaunchedEffect(workspaceViewModel.errorCount) {
        // Example: seenErrors 2 and the count rises to 3, so the log opens and the baseline
        // becomes 3. If the count falls, the log stays as it is, but the baseline drops, so going
        // from 0 to 1 later still opens it.
        if (workspaceViewModel.errorCount > seenErrors) logVisible = true
        seenErrors = workspaceViewModel.errorCount
    }

    LaunchedEffect(drawerState.targetValue) {
        // Keyed on targetValue so focus leaves the editor as soon as the drawer starts opening,
        // not after the animation ends.
        if (drawerState.targetValue == DrawerValue.Open) focusManager.clearFocus()
    }

    // Closing suspends, so it runs in a coroutine, and the trailing Unit makes this a () -> Unit
    // rather than returning the Job. Callers act right away without waiting for the drawer to
    // finish closing.
    val closeDrawer = { scope.launch { drawerState.close() }; Unit }

    // Binds the screen's context, scope, snackbar and message so the drawer can take it as a plain
    // function reference.
    fun share(path: String) = editorScreenShare(context, workspaceViewModel, scope, snackbarHostState, errNoShareApp, path)

    // Exports from the fresh build result and shares the produced file. The lambda receives showKeyboard
    // before orientation but passes orientation first to convertMidletForExport.
    fun exportApk() = workspaceViewModel.buildProject { built ->
        workspaceViewModel.exportApk(built, { jarPath, projectName, showKeyboard, orientation ->
            convertMidletForExport(context, jarPath, projectName, orientation, showKeyboard)
        }, { share(it.path) })
    }

    fun save() = editorScreenSave(workspaceViewModel, scope, snackbarHostState, msgSaved)

    // OpenDocument takes a MIME-type array and gives a null uri when the user cancels the picker.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null && importDirectory.isNotEmpty()) workspaceViewModel.importDocument(uri, importDirectory)
    }

    // Every drawer action except share closes the drawer first and then sets a dialog, navigates
    // or starts work.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ProjectFilesDrawer(
                workspaceViewModel,
                onNewModule = { closeDrawer(); dialog = EditorDialog.NewModule },
                onMidletManifest = { closeDrawer(); dialog = EditorDialog.MidletManifest },
                onOpenApkSettings = { closeDrawer(); onOpenApkSettings() },
                onExportApk = { closeDrawer(); exportApk() },
                onImport = { directoryPath -> closeDrawer(); importDirectory = directoryPath; importLauncher.launch(arrayOf("*/*")) },
                onShare = ::share,
                onClose = { closeDrawer() },
            )
        }
    ) {
        Scaffold(
            modifier = modifier,
            topBar = {
                TopAppBar(
                    title = { Text(workspaceViewModel.selectedDocument?.name ?: stringResource(R.string.app_name), maxLines = 1, overflow = TextOverflow.Ellipsis) },
                    navigationIcon = { IconButton(onClick = { scope.launch { drawerState.open() } }) { Icon(Icons.Default.Menu, stringResource(R.string.cd_project_files_drawer)) } },
                    actions = {
                        if (workspaceViewModel.isBuilding || workspaceViewModel.isExporting) {
                            // The spinner replaces the run button while a build or export is
                            // running, so this button cannot start a second build then; save and
                            // the menu stay usable.
                            CircularProgressIndicator(modifier = Modifier.padding(horizontal = 12.dp).size(24.dp), strokeWidth = 2.dp)
                        } else {
                            IconButton(
                                onClick = {
                                    workspaceViewModel.buildProject { midlet ->
                                        val started = if (settings.builtInEmulator)
                                            // The builtInEmulator setting picks the launcher. The
                                            // built-in one also gets the configured screen size
                                            // and virtual keyboard flag. Both report problems
                                            // through reportError and return whether they started,
                                            // and a false result opens the NoJarHandler dialog.
                                            launchInBuiltInEmulator(context, midlet.jarPath, midlet.projectName,
                                                settings.screenSize.width, settings.screenSize.height, settings.virtualKeyboard,
                                                workspaceViewModel::reportError)
                                        else
                                            launchInExternalEmulator(context, midlet.jarPath, workspaceViewModel::reportError)
                                        if (!started) dialog = EditorDialog.NoJarHandler
                                    }
                                },
                                enabled = workspaceViewModel.isProjectOpen,
                            ) { Icon(Icons.Default.PlayArrow, stringResource(R.string.cd_build_and_run)) }
                        }
                        IconButton(onClick = ::save, enabled = workspaceViewModel.hasModifiedDocuments) {
                            Icon(Icons.Default.Save, stringResource(R.string.cd_save))
                        }
                        Box {
                            IconButton(onClick = { menuExpanded = true }) { Icon(Icons.Default.MoreVert, stringResource(R.string.cd_more)) }
                            // Exit asks for confirmation only when documents are unsaved;
                            // otherwise it finishes the activity at once.
                            EditorOverflowMenu(
                                expanded = menuExpanded,
                                onDismiss = { menuExpanded = false },
                                onOpenProjects = onOpenProjects,
                                onToggleLog = { logVisible = !logVisible },
                                onOpenSettings = onOpenSettings,
                                onDocumentation = { uriHandler.openUri(DOCS_URL) },
                                onAbout = { dialog = EditorDialog.About },
                                onExit = { if (workspaceViewModel.hasModifiedDocuments) dialog = EditorDialog.Exit else activity?.finish() },
                            )
                        }
                    },
                )
            },
            snackbarHost = { SnackbarHost(snackbarHostState) { data -> Snackbar(data) } },
        ) { padding ->
            Column(modifier = Modifier.padding(padding).consumeWindowInsets(padding).fillMaxSize().imePadding()) {
                // Tabs are shown only when at least one document is open.
                if (workspaceViewModel.documents.isNotEmpty())
                    EditorTabs(
                        workspaceViewModel.documents,
                        workspaceViewModel.selectedDocumentIndex,
                        onSelect = workspaceViewModel::selectDocument,
                        onClose = workspaceViewModel::closeDocument,
                    )

                // Read once so the editor and the symbol bar below work on the same document.
                val document = workspaceViewModel.selectedDocument
                if (document != null)
                    // weight(1f) gives the editor all height left over after the tabs, symbol bar
                    // and log panel.
                    CodeEditor(
                        document = document,
                        fontSize = settings.fontSize,
                        syntaxHighlighting = settings.syntaxHighlighting,
                        lineNumbers = settings.lineNumbers,
                        wordWrap = settings.wordWrap,
                        onSave = ::save,
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                    )
                else
                    Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                        // With a project open the user is told to pick a file; without one, a
                        // button leads to the project list.
                        if (workspaceViewModel.isProjectOpen)
                            Text(stringResource(R.string.lbl_open_file_to_edit), color = MaterialTheme.colorScheme.onSurfaceVariant)
                        else
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(stringResource(R.string.lbl_open_project_to_start), modifier = Modifier.padding(horizontal = 24.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
                                Button(onClick = onOpenProjects, modifier = Modifier.padding(top = 16.dp)) { Text(stringResource(R.string.action_open_projects)) }
                            }
                    }

                // The symbol bar needs both an open document and a visible keyboard, and it
                // inserts text straight into that document.
                if (document != null && keyboardVisible) {
                    HorizontalDivider()
                    SymbolBar(document::insertText)
                }

                // The log lists the workspace's entries, and onNavigate hands a chosen entry to
                // workspaceViewModel.navigateTo.
                if (logVisible)
                    LogPanel(
                        entries = workspaceViewModel.logEntries,
                        onClear = workspaceViewModel::clearLog,
                        onHide = { logVisible = false },
                        onNavigate = workspaceViewModel::navigateTo,
                    )
            }
        }
    }

    // Placed after the drawer so dialogs draw above it. onDialogChange lets a dialog replace
    // itself or clear the shared state with null.
    EditorDialogHost(
        dialog = dialog,
        workspace = workspaceViewModel,
        onDialogChange = { dialog = it },
        onOpenLicenses = onOpenLicenses,
        onExit = { activity?.finish() },
    )
}

/**
 * saveAll reports whether saving succeeded, and the snackbar is shown only when it reports true.
 * The snackbar runs in the given scope because showSnackbar suspends.
 */
internal fun editorScreenSave(workspaceViewModel: WorkspaceViewModel, scope: CoroutineScope, snackbarHostState: SnackbarHostState, savedMessage: String) {
    workspaceViewModel.saveAll { saved -> if (saved) scope.launch { snackbarHostState.showSnackbar(savedMessage) } }
}

/**
 * A false result from shareFile gives a snackbar with the passed message, and shareFile may also
 * send details to the workspace log through reportError.
 */
internal fun editorScreenShare(context: Context, workspaceViewModel: WorkspaceViewModel, scope: CoroutineScope, snackbarHostState: SnackbarHostState, noShareAppMessage: String, path: String) {
    if (!shareFile(context, path, workspaceViewModel::reportError)) {
        scope.launch { snackbarHostState.showSnackbar(noShareAppMessage) }
    }
}
