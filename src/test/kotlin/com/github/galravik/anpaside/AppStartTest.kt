package com.github.galravik.anpaside

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.WindowManagerGlobal
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start command: the editor shows its hint; prints the screen's text and writes a screenshot. */
class AppStartTest : AppTest() {
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun startsOnTheEditorWithItsHint() {
        text("Open or create a project to start.").assertIsDisplayed()
        text("Open projects").assertIsDisplayed()
        rule.waitForIdle()
        val roots = rule.onAllNodes(isRoot())
        repeat(roots.fetchSemanticsNodes().size) { index ->
            roots[index].printToString(Int.MAX_VALUE).lines().filter { "Text =" in it || "ContentDescription =" in it }.forEach { println("screen: ${it.trim()}") }
        }
        @Suppress("UNCHECKED_CAST")
        val views = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }.get(WindowManagerGlobal.getInstance()) as List<View>
        val bitmap = Bitmap.createBitmap(views[0].width, views[0].height, Bitmap.Config.ARGB_8888)
        views[0].draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
