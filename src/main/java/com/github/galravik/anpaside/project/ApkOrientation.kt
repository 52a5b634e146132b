/*
 * Maps orientations to property strings; fromProperty falls back to PORTRAIT for null or unknown
 * values.
 */
package com.github.galravik.anpaside.project

enum class ApkOrientation(val propertyValue: String) {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape");

    companion object {
        fun fromProperty(value: String?): ApkOrientation = entries.firstOrNull { it.propertyValue == value } ?: PORTRAIT
    }
}
