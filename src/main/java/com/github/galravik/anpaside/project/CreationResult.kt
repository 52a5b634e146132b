/*
 * Outcomes of creating a project or module; ProjectNames.check yields the first two.
 */
package com.github.galravik.anpaside.project

enum class CreationResult { NAME_TOO_SHORT, INVALID_NAME, ALREADY_EXISTS, CREATED, FAILED }
