// Stand-in for the built-in MIDlet emulator, a host this machine lacks: it runs nothing and only
// shows what it was asked to run.
package com.github.galravik.anpaside.emulator

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text

class EmulatorActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = requireNotNull(intent.extras)
        val text = "Emulator stand-in\n${extras.getString(EXTRA_NAME)}\n${extras.getString(EXTRA_JAR)}\n" +
            "Screen ${extras.getInt(EXTRA_WIDTH)}x${extras.getInt(EXTRA_HEIGHT)}\nKeyboard ${if (extras.getBoolean(EXTRA_KEYBOARD)) "on" else "off"}"
        setContent { MaterialTheme { Text(text) } }
    }

    companion object {
        const val EXTRA_JAR = "jar"
        const val EXTRA_NAME = "name"
        const val EXTRA_WIDTH = "width"
        const val EXTRA_HEIGHT = "height"
        const val EXTRA_KEYBOARD = "keyboard"
    }
}
