/*
 * Builds a variant's upload task name: "release" gives "appDistributionUploadRelease".
 */
package io.bidmachine.gradle.appdistribution

fun String.uploadDistributionTaskName() = "appDistributionUpload" + replaceFirstChar(Char::uppercase)
