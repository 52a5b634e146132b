/*
 * Fetches localized strings from the resources of the given context and formats them only when
 * arguments are passed.
 */
package com.github.galravik.anpaside.foundation

import android.content.Context
import androidx.annotation.StringRes

class StringResources(context: Context) {

    private val resources = context.resources

    fun get(
        @StringRes id: Int,
        vararg arguments: Any?,
    ): String =
        if (arguments.isEmpty()) {
            // Without arguments the raw text is returned unformatted, so format specifiers stay as
            // written.
            resources.getString(id)
        } else {
            resources.getString(id, *arguments)
        }
}
