package com.github.galravik.anpaside

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextRange
import androidx.lifecycle.ViewModelProvider
import com.github.galravik.anpaside.emulator.EmulatorActivity
import com.github.galravik.anpaside.foundation.LogEntry
import com.github.galravik.anpaside.foundation.LogSeverity
import com.github.galravik.anpaside.ui.AppViewModelFactory
import com.github.galravik.anpaside.ui.editor.WorkspaceViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import java.util.jar.JarFile

class BuildTest : AppTest() {
    private val hello get() = project("Hello")

    @Before fun openHello() {
        createProject("Hello")
        waitFor("Hello.pas")
    }

    private fun workspace(): WorkspaceViewModel {
        lateinit var workspace: WorkspaceViewModel
        scenario.onActivity { workspace = ViewModelProvider(it, AppViewModelFactory(app.container))[WorkspaceViewModel::class.java] }
        return workspace
    }

    @Test fun buildsTheJarWithTheEditedManifestAndRunsItInTheBuiltInEmulator() {
        hello.resolve("libs/Lib_x.class").writeText("lib")
        hello.resolve("res/images").mkdirs()
        hello.resolve("res/images/logo.png").writeText("png")
        icon("Project files").performClick()
        text("MANIFEST.MF").performClick()
        text("MIDlet-Vendor").performTextInput("Acme")
        text("Save").performClick()
        icon("Build and run").performClick()
        until { startedActivity() != null }
        val intent = lastStarted!!
        assertEquals(EmulatorActivity::class.java.name, intent.component?.className)
        assertEquals(listOf("Hello", 240, 320, true), listOf(intent.getStringExtra("name"), intent.getIntExtra("width", 0), intent.getIntExtra("height", 0), intent.getBooleanExtra("keyboard", false)))
        JarFile(intent.getStringExtra("jar")).use { jar ->
            assertEquals(hello.resolve("bin/Hello.jar").path, jar.name)
            val attributes = jar.manifest.mainAttributes
            assertEquals(listOf("Hello", "Acme", "1.0", "Hello, , M"), listOf("MIDlet-Name", "MIDlet-Vendor", "MIDlet-Version", "MIDlet-1").map(attributes::getValue))
            assertEquals(setOf("META-INF/MANIFEST.MF", "M.class", "FW.class", "Lib_x.class", "images/logo.png"), jar.entries().toList().map { it.name }.filterNot { it.endsWith("/") }.toSet())
        }
    }

    @Test fun aCompilerErrorOpensTheLogAndATapOpensItsLine() {
        val broken = hello.resolve("src/Broken.pas")
        broken.writeText("unit Broken;\n\ninterface\n\nimplementation\n\nend\n")
        icon("Build and run").performClick()
        val error = "${broken.path}:7: error: 'end.' expected"
        waitFor(error).assertIsDisplayed()
        text("Build failed").assertIsDisplayed()
        text(error).performClick()
        waitFor("Broken.pas").assertIsDisplayed()
        assertEquals(TextRange(41), workspace().selectedDocument!!.value.selection)
        // Lines that name no source lead nowhere.
        workspace().navigateTo(LogEntry("Build failed", LogSeverity.ERROR))
        assertEquals("Broken.pas", workspace().selectedDocument!!.name)
        assertNull(startedActivity())
    }

    @Test fun theExternalEmulatorWithNoAppShowsTheNoHandlerDialog() {
        icon("More").performClick()
        text("Settings").performClick()
        text("Built-in emulator").performClick()
        icon("Back").performClick()
        icon("Build and run").performClick()
        waitFor("No app can run MIDlet jar files.").assertIsDisplayed()
    }
}
