/*
 * Shows a horizontally scrolling row of buttons, each passing its Pascal symbol to onInsert.
 */
package com.github.galravik.anpaside.ui.editor

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/**
 * Split on single spaces, so each entry is one whole symbol, including multi-character ones such
 * as :=.
 */
private val SYMBOLS = "; := ( ) [ ] ' , . : = < > + - * / ^ { }".split(' ')

@Composable
fun SymbolBar(onInsert: (String) -> Unit) {
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
        for (symbol in SYMBOLS)
            // The fixed 44 dp width with no padding keeps every button the same size whatever the
            // symbol's length.
            TextButton({ onInsert(symbol) }, Modifier.width(44.dp), contentPadding = PaddingValues(0.dp)) {
                Text(symbol, fontFamily = FontFamily.Monospace)
            }
    }
}
