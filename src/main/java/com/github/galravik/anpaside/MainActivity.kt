/*
 * Hosts the Compose UI: on creation it makes AppRoot, wrapped in the default MaterialTheme, the
 * activity's whole content.
 */
package com.github.galravik.anpaside

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import com.github.galravik.anpaside.ui.AppRoot

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MaterialTheme { AppRoot() } }
    }
}
