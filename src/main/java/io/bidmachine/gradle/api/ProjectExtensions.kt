/*
 * Shorthands on Project for configuring the Android application extensions, adding implementation
 * dependencies and locating files under build/intermediates/bidmachine.
 */
package io.bidmachine.gradle.api

import com.android.build.api.dsl.ApplicationExtension
import com.android.build.api.variant.ApplicationAndroidComponentsExtension
import org.gradle.api.Project

fun Project.androidApp(configure: ApplicationExtension.() -> Unit) =
    extensions.configure(ApplicationExtension::class.java, configure)

fun Project.androidComponents(configure: ApplicationAndroidComponentsExtension.() -> Unit) =
    extensions.configure(ApplicationAndroidComponentsExtension::class.java, configure)

/**
 * intermediatesFile("print_versions") gives print_versions.txt there; a null extension gives the
 * bare name, as with git_branch.
 */
fun Project.intermediatesFile(name: String, extension: String? = "txt") =
    layout.buildDirectory.file("intermediates/bidmachine/$name" + (extension?.let { ".$it" } ?: ""))

fun Project.implementation(dependencyNotation: Any) = dependencies.add("implementation", dependencyNotation)
