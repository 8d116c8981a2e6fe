/*
 * Builds a variant's mapping upload task name: "release" gives
 * "uploadCrashlyticsMappingFileRelease".
 */
package io.bidmachine.gradle.crashlytics

fun String.uploadMappingFileTaskName() = "uploadCrashlyticsMappingFile" + replaceFirstChar(Char::uppercase)
