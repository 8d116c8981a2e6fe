/*
 * Turns an Android application project into a Firebase-distributable build by applying the Google
 * Services, Crashlytics and App Distribution plugins and then tuning their tasks per variant. It
 * registers a task that writes the git branch name and a task that prints the computed versions.
 * The version name and code are computed once the Android DSL is finalized, then pushed into
 * defaultConfig and the print task through two shared lazy properties. For each variant, a
 * per-variant extension decides whether the mapping-file upload and the distribution upload tasks
 * run, and the branch-name file becomes the release notes.
 */
package io.bidmachine.gradle

import com.google.firebase.appdistribution.gradle.AppDistributionPlugin
import com.google.firebase.appdistribution.gradle.tasks.UploadDistributionTask
import com.google.firebase.crashlytics.buildtools.gradle.CrashlyticsPlugin
import com.google.firebase.crashlytics.buildtools.gradle.tasks.UploadMappingFileTask
import com.google.gms.googleservices.GoogleServicesPlugin
import io.bidmachine.gradle.api.androidApp
import io.bidmachine.gradle.api.androidComponents
import io.bidmachine.gradle.api.implementation
import io.bidmachine.gradle.api.intermediatesFile
import io.bidmachine.gradle.appdistribution.uploadDistributionTaskName
import io.bidmachine.gradle.crashlytics.uploadMappingFileTaskName
import io.bidmachine.gradle.tasks.PrintVersionsTask
import io.bidmachine.gradle.tasks.ResolveGitBranchNameTask
import io.bidmachine.gradle.versionInfo.VersionInfo
import io.bidmachine.gradle.versionInfo.VersionInfoLogging
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.kotlin.dsl.apply
import org.gradle.kotlin.dsl.dependencies
import org.gradle.kotlin.dsl.getByType
import org.gradle.kotlin.dsl.named
import org.gradle.kotlin.dsl.property
import org.gradle.kotlin.dsl.register

class BidMachineDistributionPlugin : Plugin<Project> {

    private val versionInfo = VersionInfo()
    private val versionInfoLogging = VersionInfoLogging()

    override fun apply(target: Project) {
        target.apply<GoogleServicesPlugin>()
        target.apply<CrashlyticsPlugin>()
        target.apply<AppDistributionPlugin>()

        // The branch name lands in an intermediates file, which later also serves as the App
        // Distribution release-notes file.
        val resolveGitBranchName = target.tasks.register<ResolveGitBranchNameTask>(ResolveGitBranchNameTask.name()) {
            group = "bidmachine"
            outputFile.set(target.intermediatesFile("git_branch", null))
        }
        // Both properties start empty and are filled only inside finalizeDsl; the print task holds
        // them lazily, so it reads the values set later rather than empty ones.
        val versionNameProp = target.objects.property<String>()
        val versionCodeProp = target.objects.property<Int>()
        target.tasks.register<PrintVersionsTask>(PrintVersionsTask.name()) {
            group = "bidmachine"
            this.versionName.set(versionNameProp)
            this.versionCode.set(versionCodeProp)
            outputFile.set(target.intermediatesFile("print_versions"))
            dependsOn(resolveGitBranchName)
        }


        // The extension is read inside finalizeDsl, after the build script has configured it, so
        // user-set versionName and postfixVersionName are visible.
        val extension = with(BidMachineDistributionPluginExtension) { target.bidMachineDistributionExtension() }
        target.androidComponents {
            // The variant extension must be registered here, before variants exist, so the later
            // onVariants lookups can find it; when a lookup returns null, both uploads default to
            // disabled.
            beforeVariants { variantBuilder ->
                BidMachineDistributionVariantExtension.registerBidMachineDistributionExtension(variantBuilder)
            }
            finalizeDsl {
                versionNameProp.set(versionInfo.getVersionName(extension.versionName, extension.postfixVersionName))
                // runNumber comes from project properties, such as a -P flag, and may be absent;
                // getVersionCode receives it untyped.
                versionCodeProp.set(versionInfo.getVersionCode(target.properties["runNumber"]))

                target.androidApp {
                    defaultConfig {
                        versionName = versionNameProp.orNull
                        // A missing version code falls back to 1 so defaultConfig always gets a
                        // value.
                        versionCode = versionCodeProp.orNull ?: 1
                    }
                }

                versionInfoLogging.log(target, versionNameProp.get(), versionCodeProp.orNull)
            }
        }


        // The action runs at once if the plugin is already applied, as it is above; IGNORE keeps a
        // missing google-services file from failing the build.
        target.plugins.withType(GoogleServicesPlugin::class.java) {
            target.extensions.getByType<GoogleServicesPlugin.GoogleServicesPluginConfig>().apply {
                missingGoogleServicesStrategy = GoogleServicesPlugin.MissingGoogleServicesStrategy.IGNORE
            }
        }

        target.plugins.withType(CrashlyticsPlugin::class.java) {
            target.androidComponents {
                // Only release build types are touched, and mapping upload runs only when the
                // variant extension sets enableCrashlytics to true.
                onVariants(selector().withBuildType("release")) { variant ->
                    val extension = BidMachineDistributionVariantExtension.bidMachineDistributionExtension(variant)
                    target.tasks
                        .named<UploadMappingFileTask>(variant.name.uploadMappingFileTaskName())
                        .configure { isEnabled = extension?.enableCrashlytics ?: false }
                }
            }
            target.dependencies {
                // The BOM fixes library versions, which is why the Crashlytics artifact below has
                // none.
                target.implementation(platform("com.google.firebase:firebase-bom:33.10.0"))
                target.implementation("com.google.firebase:firebase-crashlytics")
            }
        }

        target.plugins.withType(AppDistributionPlugin::class.java) {
            target.androidComponents {
                // Every variant's distribution task stays off unless its extension sets
                // enableDistribution.
                onVariants { variant ->
                    val extension = BidMachineDistributionVariantExtension.bidMachineDistributionExtension(variant)
                    target.tasks
                        .named<UploadDistributionTask>(variant.name.uploadDistributionTaskName())
                        .configure {
                            isEnabled = extension?.enableDistribution ?: false
                            // The credentials file is expected directly in the project directory.
                            serviceCredentialsFile.set("${target.projectDir}/service-credentials.json")
                            // Deriving the path through flatMap on the task output carries a task
                            // dependency, so the branch-name task runs before the upload.
                            releaseNotesFile.set(
                                resolveGitBranchName.flatMap(ResolveGitBranchNameTask::outputFile)
                                    .map { it.asFile.absolutePath }
                            )

                            val testersGroups = target.properties["testersGroups"]?.toString()
                            // Absent or blank testersGroups leaves the groups setting untouched.
                            if (!testersGroups.isNullOrBlank()) groups.set(testersGroups)

                        }
                }
            }
        }
    }
}
