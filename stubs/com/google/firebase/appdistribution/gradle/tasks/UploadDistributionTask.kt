// Stand-in for Firebase App Distribution's upload task: it prints what it would upload.
package com.google.firebase.appdistribution.gradle.tasks

import java.io.File
import org.gradle.api.DefaultTask
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.TaskAction

abstract class UploadDistributionTask : DefaultTask() {

    @get:Input @get:Optional abstract val serviceCredentialsFile: Property<String>
    @get:Input @get:Optional abstract val releaseNotesFile: Property<String>
    @get:Input @get:Optional abstract val groups: Property<String>

    /**
     * Only prints; Firebase's task uploads the build to App Distribution.
     */
    @TaskAction
    fun upload() {
        val releaseNotes = releaseNotesFile.orNull?.let(::File)?.readText()
        println("credentials: ${serviceCredentialsFile.orNull}, groups: ${groups.orNull}, release notes: $releaseNotes")
    }
}
