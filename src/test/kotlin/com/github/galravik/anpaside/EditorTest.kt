package com.github.galravik.anpaside

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.github.galravik.anpaside.ui.editor.PascalFoldBlock
import com.github.galravik.anpaside.ui.editor.PascalFolding
import org.robolectric.Shadows.shadowOf

class EditorTest : AppTest() {
    private val sources get() = project("Hello").resolve("src")

    @Before fun openHello() {
        createProject("Hello")
        waitFor("Hello.pas")
    }

    private fun input(value: String) = rule.onAllNodes(hasSetTextAction()).onLast().performTextInput(value)

    private fun rowAction(row: String, action: String) {
        icon("Project files").performClick()
        rule.onNode(hasContentDescription("More actions") and hasParent(hasText(row))).performScrollTo().performClick()
        text(action).performClick()
    }

    private fun newModule(name: String) {
        icon("Project files").performClick()
        text("New module").performClick()
        input(name)
        text("Create").performClick()
    }

    @Test fun openEditAndSaveAFileFromTheDrawer() {
        icon("Close tab").performClick()
        text("Open a file from the project files to edit it.").assertIsDisplayed()
        icon("Project files").performClick()
        text("Hello.pas").performScrollTo().performClick()
        rule.onNode(hasSetTextAction()).performTextInput("{ greeting }\n")
        text("Hello.pas \u2022").assertIsDisplayed()
        icon("Save").performClick()
        waitFor("Saved")
        assertEquals("{ greeting }\nprogram Hello;\n\nbegin\nend.\n", sources.resolve("Hello.pas").readText())
        text("Hello.pas \u2022").assertDoesNotExist()
    }

    @Test fun newModuleWithItsRefusals() {
        newModule("ab")
        text("A module name needs at least 3 characters.").assertIsDisplayed()
        text("OK").performClick()
        newModule("9lives")
        text("A module name must be a Pascal identifier: letters, digits and _, not starting with a digit.").assertIsDisplayed()
        text("OK").performClick()
        newModule("Utils")
        waitFor("Utils.pas").assertIsDisplayed()
        assertTrue(sources.resolve("Utils.pas").readText().startsWith("unit Utils;"))
        sources.resolve("Utils.pas").writeText("changed")
        newModule("Utils")
        text("A module with this name already exists. Overwrite it?").assertIsDisplayed()
        text("Overwrite").performClick()
        assertTrue(sources.resolve("Utils.pas").readText().startsWith("unit Utils;"))
    }

    @Test fun renameAndDeleteWithTheirRefusals() {
        newModule("Utils")
        waitFor("Utils.pas")
        rowAction("Utils.pas", "Rename")
        input("Tools.pas")
        rule.onAllNodesWithText("Rename").onLast().performClick()
        waitFor("Tools.pas").assertIsDisplayed()
        assertTrue(sources.resolve("Tools.pas").isFile && !sources.resolve("Utils.pas").exists())
        rowAction("Tools.pas", "Delete")
        text("Delete Tools.pas?").assertIsDisplayed()
        rule.onAllNodesWithText("Delete").onLast().performClick()
        assertFalse(sources.resolve("Tools.pas").exists())
        rule.onAllNodesWithText("Tools.pas").assertCountEquals(0)
        // The main module and the project's folders are refused, and the refusal goes to the log.
        rowAction("Hello.pas", "Delete")
        rule.onAllNodesWithText("Delete").onLast().performClick()
        waitFor("Cannot delete a required project entry: ${sources.resolve("Hello.pas").path}").assertIsDisplayed()
        rowAction("src/", "Rename")
        input("source")
        rule.onAllNodesWithText("Rename").onLast().performClick()
        waitFor("Cannot rename a fixed project entry: ${sources.path}")
        assertTrue(sources.resolve("Hello.pas").isFile)
    }

    @Test fun importADocumentIntoAFolderAndShareAFile() {
        // Sharing offers the file to another app through the app's FileProvider.
        val sharer = ComponentName("other.app", "other.app.Share")
        shadowOf(app.packageManager).run { addActivityIfNotPresent(sharer); addIntentFilterForActivity(sharer, IntentFilter(Intent.ACTION_SEND, "*/*").apply { addCategory(Intent.CATEGORY_DEFAULT) }) }
        rowAction("Hello.aproj", "Share")
        val shared = startedActivity()!!.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
        assertEquals("content://com.github.galravik.anpaside.files/files/projects/Hello/Hello.aproj", shared.toString())
        val uri = Uri.parse("content://documents/notes.txt")
        shadowOf(app.contentResolver).registerInputStream(uri, "imported".byteInputStream())
        rowAction("res/", "Import file here")
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        rule.waitForIdle()
        assertEquals("imported", project("Hello").resolve("res/notes.txt").readText())
    }

    @Test fun aFoldHidesItsLinesAndComesBackAfterARestart() {
        icon("Fold line 3").performClick()
        icon("Unfold line 3").assertIsDisplayed()
        text("5").assertIsDisplayed()
        text("4").assertDoesNotExist()
        restart()
        waitFor("Hello.pas")
        icon("Unfold line 3").performClick()
        icon("Fold line 3").assertIsDisplayed()
        text("4").assertIsDisplayed()
    }

    @Test fun foldingFindsMultiLineBlocksOutsideCommentsAndStrings() {
        val text = "begin\n  { begin }\n  s := 'end';\n  repeat x until y;\n  REPEAT\n  UNTIL z;\n  r: record\n    case b of\n  end;\n  begin end\nend."
        val blocks = PascalFolding.findBlocks(text).map { text.substring(it.startOffset, it.endOffset).substringBefore('\n') + "@" + text.substring(it.endOffset - 3, it.endOffset) }
        assertEquals(listOf("begin@end", "REPEAT@TIL", "record@end"), blocks)
        // The unclosed begin is dropped.
        assertEquals(listOf(PascalFoldBlock(7, 20)), PascalFolding.findBlocks("begin\n case x of\nend"))
    }
}
