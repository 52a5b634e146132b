package com.github.galravik.anpaside.ui.settings

import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

data class ScreenSize(val width: Int, val height: Int)

data class EditorSettings(
    val fontSize: Int = 14,
    val syntaxHighlighting: Boolean = true,
    val lineNumbers: Boolean = true,
    val wordWrap: Boolean = false,
    val builtInEmulator: Boolean = true,
    val screenSize: ScreenSize = ScreenSize(240, 320),
    val virtualKeyboard: Boolean = true,
)

/** The editor and emulator settings, kept in [preferences] across starts. */
class SettingsViewModel(private val preferences: SharedPreferences) : ViewModel() {
    var state by mutableStateOf(
        with(EditorSettings()) {
            EditorSettings(
                preferences.getInt(FONT_SIZE, fontSize),
                preferences.getBoolean(SYNTAX_HIGHLIGHTING, syntaxHighlighting),
                preferences.getBoolean(LINE_NUMBERS, lineNumbers),
                preferences.getBoolean(WORD_WRAP, wordWrap),
                preferences.getBoolean(BUILT_IN_EMULATOR, builtInEmulator),
                ScreenSize(preferences.getInt(SCREEN_WIDTH, screenSize.width), preferences.getInt(SCREEN_HEIGHT, screenSize.height)),
                preferences.getBoolean(VIRTUAL_KEYBOARD, virtualKeyboard),
            )
        },
    )
        private set

    fun update(settings: EditorSettings) {
        state = settings
        preferences.edit().putInt(FONT_SIZE, settings.fontSize).putBoolean(SYNTAX_HIGHLIGHTING, settings.syntaxHighlighting)
            .putBoolean(LINE_NUMBERS, settings.lineNumbers).putBoolean(WORD_WRAP, settings.wordWrap)
            .putBoolean(BUILT_IN_EMULATOR, settings.builtInEmulator).putInt(SCREEN_WIDTH, settings.screenSize.width)
            .putInt(SCREEN_HEIGHT, settings.screenSize.height).putBoolean(VIRTUAL_KEYBOARD, settings.virtualKeyboard).apply()
    }

    private companion object {
        const val FONT_SIZE = "font_size"
        const val SYNTAX_HIGHLIGHTING = "syntax_highlighting"
        const val LINE_NUMBERS = "line_numbers"
        const val WORD_WRAP = "word_wrap"
        const val BUILT_IN_EMULATOR = "built_in_emulator"
        const val SCREEN_WIDTH = "screen_width"
        const val SCREEN_HEIGHT = "screen_height"
        const val VIRTUAL_KEYBOARD = "virtual_keyboard"
    }
}
