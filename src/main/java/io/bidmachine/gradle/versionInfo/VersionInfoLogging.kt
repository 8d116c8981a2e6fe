/*
 * Logs a lifecycle line with the version name and code; a null code appears as "null".
 */
package io.bidmachine.gradle.versionInfo

import org.gradle.api.Project

class VersionInfoLogging {

    fun log(project: Project, versionName: String, versionCode: Int?) {
        project.logger.lifecycle("versionName: $versionName, versionCode: $versionCode")
    }
}
