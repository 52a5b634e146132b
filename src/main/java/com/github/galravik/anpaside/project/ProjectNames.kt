/*
 * Name rules for projects, modules and file entries, with check as the single gate before
 * creation.
 */
package com.github.galravik.anpaside.project

import com.github.galravik.anpaside.foundation.isSafeFileName

object ProjectNames {
    const val MIN_LENGTH = 3
    /**
     * ASCII letters, digits and underscore, not starting with a digit.
     */
    private val identifier = Regex("[A-Za-z_][A-Za-z0-9_]*")

    /** A Pascal identifier, since the module's name is its program or unit name. */
    fun isValidModuleName(name: String) = identifier.matches(name)

    fun isValidEntryName(name: String) = name.isSafeFileName()

    /** The project name also names its main module, so it follows the module rule. */
    fun isValidProjectName(name: String) = isValidModuleName(name)

    /** The check that creating a project or module applies before touching any file. */
    fun check(name: String): CreationResult? = when {
        // Length is checked first: "ab" reports NAME_TOO_SHORT, "1abc" reports INVALID_NAME, and
        // "Demo" passes as null.
        name.length < MIN_LENGTH -> CreationResult.NAME_TOO_SHORT
        !isValidProjectName(name) -> CreationResult.INVALID_NAME
        else -> null
    }
}
