/*
 * Prints versionName and versionCode as two name=value lines and writes the same text to its
 * output file; versionName must be set, while an unset versionCode leaves its value empty.
 */
package io.bidmachine.gradle.tasks

import org.gradle.api.DefaultTask
import org.gradle.api.file.RegularFileProperty
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction

abstract class PrintVersionsTask : DefaultTask() {

    @get:Input abstract val versionName: Property<String>
    @get:Input @get:Optional abstract val versionCode: Property<Int>
    @get:OutputFile abstract val outputFile: RegularFileProperty

    @TaskAction
    fun print() {
        // Name 1.2 with no code gives "versionName=1.2\nversionCode=\n".
        val text = "versionName=${versionName.get()}\nversionCode=${versionCode.orNull ?: ""}\n"
        print(text)
        outputFile.get().asFile.writeText(text)
    }

    companion object {
        fun name() = "printVersions"
    }
}
