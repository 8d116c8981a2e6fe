/*
 * Derives a version name and a numeric version code from build inputs.
 */
package io.bidmachine.gradle.versionInfo

class VersionInfo {

    fun getVersionName(versionName: String, postfixVersionName: String?): String {
        return StringBuilder().apply {
            append(versionName)
            // "1.2" with "rc" gives "1.2.rc", while a null or blank postfix adds nothing.
            if (!postfixVersionName.isNullOrBlank()) {
                append(".$postfixVersionName")
            }
        }.toString()
    }

    fun getVersionCode(runNumber: Any?): Int? {
        // Null stays null, and non-numeric text throws NumberFormatException.
        return runNumber?.toString()?.toInt()
    }
}
