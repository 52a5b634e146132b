package com.github.galravik.anpaside

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.github.galravik.anpaside.project.ApkOrientation
import com.github.galravik.anpaside.project.Project
import com.github.galravik.anpaside.ui.settings.SettingsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.zip.ZipFile

class AppJobsTest : AppTest() {
    private fun openHello() {
        createProject("Hello")
        waitFor("Hello.pas")
    }

    private fun menu(item: String) {
        icon("More").performClick()
        text(item).performClick()
    }

    @Test fun exportsAnApkWithTheProjectsOrientationAndKeyboard() {
        openHello()
        icon("Project files").performClick()
        text("APK settings").performClick()
        text("Landscape").performClick()
        text("Show keyboard").performClick()
        icon("Back").performClick()
        assertEquals(ApkOrientation.LANDSCAPE to true, Project.load(project("Hello")).let { it.orientation to it.showKeyboard })
        icon("Project files").performClick()
        text("Export APK").performClick()
        val apk = project("Hello").resolve("bin/Hello.apk")
        until { apk.isFile }
        val properties = ZipFile(apk).use { zip -> zip.getInputStream(zip.getEntry("assets/midlet.properties")).reader().readText() }
        assertEquals("name=Hello\norientation=landscape\nkeyboard=true\n", properties)
        menu("Log")
        waitFor("APK saved: ${apk.path}")
    }

    @Test fun aChangedSettingSurvivesARestartAndReachesTheEditor() {
        openHello()
        text("1").assertIsDisplayed()
        menu("Settings")
        text("Line numbers").performClick()
        icon("Back").performClick()
        restart()
        waitFor("Hello.pas")
        assertFalse(SettingsViewModel(app.container.settingsPreferences).state.lineNumbers)
        rule.onAllNodes(androidx.compose.ui.test.hasText("1")).assertCountEquals(0)
    }

    @Test fun aboutLeadsToTheLicensesFromTheDataFile() {
        menu("About")
        text("Version 1.0").assertIsDisplayed()
        text("Licenses").performClick()
        text("Zip4j").assertIsDisplayed()
        text("Kotlin standard library and kotlinx.coroutines").assertIsDisplayed()
    }

    @Test fun helpOpensTheDocumentationAndTheMenuTogglesTheLog() {
        menu("Documentation")
        assertEquals(Intent.ACTION_VIEW to "https://docs.example/midletpascal", shadowOf(app).nextStartedActivity.let { it.action to it.dataString })
        menu("Log")
        icon("Clear log").assertIsDisplayed()
        icon("Hide log").performClick()
        icon("Clear log").assertDoesNotExist()
    }

    @Test fun exitWithAnUnsavedFileAnsweredEachWay() {
        openHello()
        val source = project("Hello").resolve("src/Hello.pas")
        val original = source.readText()
        lateinit var activity: Activity
        scenario.onActivity { activity = it }
        rule.onNode(hasSetTextAction()).performTextInput("{ a }")
        menu("Exit")
        text("Cancel").performClick()
        text("Save the modified files before exiting?").assertDoesNotExist()
        assertFalse(activity.isFinishing)
        menu("Exit")
        text("No").performClick()
        assertTrue(activity.isFinishing)
        assertEquals(original, source.readText())
        restart()
        waitFor("Hello.pas")
        scenario.onActivity { activity = it }
        rule.onNode(hasSetTextAction()).performTextInput("{ b }")
        menu("Exit")
        text("Yes").performClick()
        assertTrue(activity.isFinishing)
        assertEquals("{ b }$original", source.readText())
    }
}
