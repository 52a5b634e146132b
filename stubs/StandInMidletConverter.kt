// Stand-in for the outside MIDlet-to-APK converter, which can't be had here: it writes an
// APK-named zip holding the jar and a midlet.properties with the name, orientation and keyboard flag.
package com.github.galravik.anpaside.emulator

import com.github.galravik.anpaside.foundation.createDirectories
import com.github.galravik.anpaside.project.ApkOrientation
import com.github.galravik.anpaside.ui.editor.MidletConverter
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class StandInMidletConverter(private val outputDirectory: File) : MidletConverter {
    override fun convert(jarPath: String, projectName: String, showKeyboard: Boolean, orientation: ApkOrientation): Map<String, File> {
        val apk = outputDirectory.createDirectories().resolve("$projectName.apk")
        ZipOutputStream(apk.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("assets/midlet.jar"))
            File(jarPath).inputStream().use { it.copyTo(zip) }
            zip.putNextEntry(ZipEntry("assets/midlet.properties"))
            zip.write("name=$projectName\norientation=${orientation.propertyValue}\nkeyboard=$showKeyboard\n".toByteArray())
        }
        return mapOf("apk" to apk)
    }
}
