/*
 * Hands files to other apps and starts the emulators. offer wraps a project file in a content URI
 * from the app's FileProvider, grants read access and passes the intent to start, which reports
 * whether an activity was launched. Errors go to onError.
 */
package com.github.galravik.anpaside.ui.platform

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.github.galravik.anpaside.emulator.EmulatorActivity
import com.github.galravik.anpaside.emulator.StandInMidletConverter
import com.github.galravik.anpaside.project.ApkOrientation
import java.io.File

/**
 * The authority must match a FileProvider that the app declares; getUriForFile throws for files
 * outside its configured paths.
 */
private fun uriOf(context: Context, path: String) = FileProvider.getUriForFile(context, "${context.packageName}.files", File(path))

/** Starts [intent]; false when no app takes it or starting it threw. */
private fun start(context: Context, intent: Intent, onError: (Throwable) -> Unit): Boolean {
    // When no app matches, this returns false without calling onError.
    if (intent.resolveActivity(context.packageManager) == null) return false
    // FLAG_ACTIVITY_NEW_TASK lets a Context that is not an activity start the activity.
    return runCatching { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }.onFailure(onError).isSuccess
}

private fun offer(context: Context, action: String, path: String, type: String, onError: (Throwable) -> Unit): Boolean {
    val intent = Intent(action).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    val uri = runCatching { uriOf(context, path) }.onFailure(onError).getOrNull() ?: return false
    // ACTION_SEND carries the file as EXTRA_STREAM, while ACTION_VIEW sets it as the intent's
    // data.
    if (action == Intent.ACTION_SEND) intent.setType(type).putExtra(Intent.EXTRA_STREAM, uri) else intent.setDataAndType(uri, type)
    return start(context, intent, onError)
}

fun shareFile(context: Context, path: String, onError: (Throwable) -> Unit) =
    offer(context, Intent.ACTION_SEND, path, "application/octet-stream", onError)

fun launchInExternalEmulator(context: Context, jarPath: String, onError: (Throwable) -> Unit) =
    offer(context, Intent.ACTION_VIEW, jarPath, "application/java-archive", onError)

fun launchInBuiltInEmulator(context: Context, jarPath: String, projectName: String, width: Int, height: Int, virtualKeyboard: Boolean, onError: (Throwable) -> Unit) =
    start(
        context,
        Intent(context, EmulatorActivity::class.java).putExtra(EmulatorActivity.EXTRA_JAR, jarPath).putExtra(EmulatorActivity.EXTRA_NAME, projectName)
            .putExtra(EmulatorActivity.EXTRA_WIDTH, width).putExtra(EmulatorActivity.EXTRA_HEIGHT, height).putExtra(EmulatorActivity.EXTRA_KEYBOARD, virtualKeyboard),
        onError,
    )

/**
 * Conversion output goes into the apk directory under the cache folder.
 */
fun convertMidletForExport(context: Context, jarPath: String, projectName: String, orientation: ApkOrientation, showKeyboard: Boolean) =
    StandInMidletConverter(context.cacheDir.resolve("apk")).convert(jarPath, projectName, showKeyboard, orientation)
