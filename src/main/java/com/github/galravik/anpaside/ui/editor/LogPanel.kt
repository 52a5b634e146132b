/*
 * The log pane: a header with clear and hide buttons, then the entries in a list whose rows report
 * taps through onNavigate. Clearing, hiding and what a tap leads to are all left to the caller.
 */
package com.github.galravik.anpaside.ui.editor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.github.galravik.anpaside.R
import com.github.galravik.anpaside.foundation.LogEntry
import com.github.galravik.anpaside.foundation.LogSeverity

@Composable
fun LogPanel(entries: List<LogEntry>, onClear: () -> Unit, onHide: () -> Unit, onNavigate: (LogEntry) -> Unit) = Column {
    HorizontalDivider()
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.lbl_log), Modifier.weight(1f).padding(horizontal = 12.dp), style = MaterialTheme.typography.titleSmall)
        IconButton(onClear, content = clearLogIcon)
        IconButton(onHide, content = hideLogIcon)
    }
    // Caps the list at 180 dp; longer logs scroll inside it, and only visible rows are composed.
    LazyColumn(Modifier.fillMaxWidth().heightIn(max = 180.dp)) {
        items(entries) { entry ->
            val color = when (entry.severity) {
                LogSeverity.PLAIN -> MaterialTheme.colorScheme.onSurface
                LogSeverity.INFO -> MaterialTheme.colorScheme.primary
                LogSeverity.ERROR -> MaterialTheme.colorScheme.error
            }
            // clickable comes before padding, so the padded area also takes taps; the whole entry
            // goes to onNavigate.
            Text(entry.message, Modifier.fillMaxWidth().clickable { onNavigate(entry) }.padding(horizontal = 12.dp, vertical = 2.dp), color, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
        }
    }
}
