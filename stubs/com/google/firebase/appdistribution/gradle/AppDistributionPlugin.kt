// Stand-in for Firebase App Distribution's Gradle plugin: it registers each variant's upload task.
package com.google.firebase.appdistribution.gradle

import com.android.build.api.variant.ApplicationAndroidComponentsExtension
import com.google.firebase.appdistribution.gradle.tasks.UploadDistributionTask
import org.gradle.api.Plugin
import org.gradle.api.Project

class AppDistributionPlugin : Plugin<Project> {

    override fun apply(project: Project) {
        project.extensions.getByType(ApplicationAndroidComponentsExtension::class.java).onVariants {
            // Registers a bare task; Firebase's plugin also sets its inputs.
            project.tasks.register("appDistributionUpload" + it.name.replaceFirstChar(Char::uppercase), UploadDistributionTask::class.java)
        }
    }
}
