package com.github.galravik.anpaside

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.core.content.FileProvider
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Starts the real app under Robolectric with the stand-in compiler where the app looks for it. */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    @get:Rule val rule = createEmptyComposeRule()
    val app: AnpasideApplication get() = ApplicationProvider.getApplicationContext()
    lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun start() {
        // FileProvider keeps each authority's roots in a static cache, which would hold an earlier test's data folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        for (name in listOf("pascal-compiler", "FW.class")) {
            File("stubs", name).copyTo(app.container.compilerDirectory.resolve(name), true).setExecutable(true)
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After fun stop() = scenario.close()

    fun restart() {
        scenario.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    fun text(text: String) = rule.onNodeWithText(text)
    fun icon(description: String) = rule.onNodeWithContentDescription(description)
    /** Waits for [condition], running the main looper, where work done off it comes back. */
    fun until(condition: () -> Boolean) = rule.waitUntil(10000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
    fun waitFor(text: String) = until { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }.let { rule.onAllNodesWithText(text).onFirst() }

    var lastStarted: Intent? = null

    /** The next activity that the app asked to start, or null. */
    fun startedActivity(): Intent? {
        scenario.onActivity { lastStarted = shadowOf(it).nextStartedActivity }
        return lastStarted
    }

    fun project(name: String) = app.container.projectsDirectory.resolve(name)

    /** Creates and opens a project as a user does, from the projects screen. */
    fun createProject(name: String) {
        icon("More").performClick()
        text("Projects").performClick()
        icon("New project").performClick()
        rule.onNode(hasSetTextAction()).performTextInput(name)
        text("Create").performClick()
    }
}
