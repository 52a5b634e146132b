package com.github.galravik.anpaside

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.github.galravik.anpaside.project.CreationResult
import com.github.galravik.anpaside.project.ProjectNames
import com.github.galravik.anpaside.ui.projects.ProjectsViewModel
import net.lingala.zip4j.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ProjectsTest : AppTest() {
    @Test fun createdProjectOpensWithItsMainModule() {
        createProject("Hello")
        waitFor("Hello.pas").assertIsDisplayed()
        assertEquals("program Hello;\n\nbegin\nend.\n", project("Hello").resolve("src/Hello.pas").readText())
        assertTrue(project("Hello").resolve("Hello.aproj").isFile)
        listOf("res", "libs", "bin", "prebuild").forEach { assertTrue(it, project("Hello").resolve(it).isDirectory) }
        // Listed on the projects screen and opened from there after a restart.
        restart()
        waitFor("Hello.pas")
        icon("More").performClick()
        text("Projects").performClick()
        text("Hello").performClick()
        waitFor("Hello.pas").assertIsDisplayed()
    }

    @Test fun createRefusesShortInvalidAndExistingNames() {
        createProject("ab")
        text("A project name needs at least 3 characters.").assertIsDisplayed()
        text("OK").performClick()
        icon("New project").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("1abc")
        text("Create").performClick()
        text("A project name must be a Pascal identifier: letters, digits and _, not starting with a digit.").assertIsDisplayed()
        assertFalse(project("ab").exists() || project("1abc").exists())
    }

    @Test fun overwritingAProjectDropsItsOldFilesAndSession() {
        createProject("Hello")
        waitFor("Hello.pas")
        icon("Fold line 3").performClick()
        project("Hello").resolve("src/Old.pas").writeText("unit Old;\nend.\n")
        createProject("Hello")
        text("A project with this name already exists. Overwrite it?").assertIsDisplayed()
        text("Overwrite").performClick()
        until { !project("Hello").resolve("src/Old.pas").exists() && project("Hello").resolve("src/Hello.pas").exists() }
        waitFor("Hello.pas").assertIsDisplayed()
        icon("Fold line 3").assertIsDisplayed()
    }

    @Test fun zipLeavesOutTheBuildFolderAndApks() {
        createProject("Hello")
        waitFor("Hello.pas")
        project("Hello").resolve("prebuild/M.class").writeText("x")
        project("Hello").resolve("bin/Hello.apk").writeText("x")
        project("Hello").resolve("bin/Hello.jar").writeText("x")
        val zip = ProjectsViewModel(app.container).export("Hello")
        val names = ZipFile(zip).fileHeaders.map { it.fileName }
        assertTrue(names.toString(), "Hello/src/Hello.pas" in names && "Hello/bin/Hello.jar" in names && "Hello/Hello.aproj" in names)
        assertFalse(names.toString(), names.any { "prebuild" in it || it.endsWith(".apk") })
    }

    @Test fun namesFollowThePascalIdentifierRule() {
        assertEquals(null, ProjectNames.check("My_Game2"))
        listOf("ab", "").forEach { assertEquals(CreationResult.NAME_TOO_SHORT, ProjectNames.check(it)) }
        listOf("2abc", "a b c", "abc-d", "../abc").forEach { assertEquals(it, CreationResult.INVALID_NAME, ProjectNames.check(it)) }
        assertTrue(ProjectNames.isValidEntryName("logo.png"))
        listOf("..", "a/b", " ").forEach { assertFalse(it, ProjectNames.isValidEntryName(it)) }
    }
}
