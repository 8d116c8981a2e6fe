/*
 * Runs the plugin end to end: each case copies example/build.gradle into a temporary git
 * repository on feature/login, evaluates it with the launcher's functions and runs the release
 * upload and printVersions tasks. The result is one flat list: version name and code, the printed
 * file, the branch file, whether the release notes input is that file, credentials, groups and
 * three upload tasks' enabled flags.
 */
package io.bidmachine.gradle

import com.android.build.api.dsl.ApplicationExtension
import io.bidmachine.gradle.example.gradleProject
import io.bidmachine.gradle.example.runTasks
import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class BidMachineDistributionPluginTest {

    @TempDir
    lateinit var dir: File

    // Runs the example, its script changed by edit, in a git repository on feature/login.
    private fun example(vararg properties: Pair<String, String>, edit: (String) -> String = { it }): List<Any?> {
        // The example script is read relative to the working directory.
        dir.resolve("build.gradle").writeText(edit(File("example/build.gradle").readText()))
        val git = "git init -b feature/login && git -c user.name=test -c user.email=test@test commit --allow-empty -m init"
        ProcessBuilder("sh", "-c", git).directory(dir).start().waitFor()
        val project = gradleProject(dir, mapOf(*properties))
        // Dependencies run first, which writes the branch and versions files read below.
        runTasks(project, listOf("appDistributionUploadRelease", "printVersions"))
        val config = project.extensions.getByType(ApplicationExtension::class.java).defaultConfig
        val uploads = listOf("uploadCrashlyticsMappingFileRelease", "appDistributionUploadRelease", "appDistributionUploadDebug")
            .map(project.tasks::getByName)
        val inputs = uploads[1].inputs.properties
        val intermediates = dir.resolve("build/intermediates/bidmachine")
        val notes = intermediates.resolve("git_branch")
        return listOf(config.versionName, config.versionCode, intermediates.resolve("print_versions.txt").readText(), notes.readText()) +
            (inputs["releaseNotesFile"] == notes.path) + inputs["serviceCredentialsFile"] + inputs["groups"] + uploads.map { it.enabled }
    }

    @Test
    fun optedInExample() = assertEquals(
        listOf("1.2.rc", 42, "versionName=1.2.rc\nversionCode=42\n", "feature/login", true, "$dir/service-credentials.json", "qa", true, true, false),
        example("runNumber" to "42", "testersGroups" to "qa")
    )

    /**
     * A blank postfix, commented-out enable lines and blank groups remove the suffix, the groups
     * input and every upload; with no runNumber the config code is 1 but the printed one is empty.
     */
    @Test
    fun noRunNumberBlankPostfixNoOptInBlankGroups() = assertEquals(
        listOf("1.2", 1, "versionName=1.2\nversionCode=\n", "feature/login", true, "$dir/service-credentials.json", null, false, false, false),
        example("testersGroups" to " ") { it.replace("'rc'", "' '").replace("enable", "// enable") }
    )

    @Test
    fun nonIntegerRunNumberAndNoGitRepositoryFail() {
        val failure = assertThrows<Exception> { example("runNumber" to "4x") }
        // The innermost cause must be the NumberFormatException from parsing 4x.
        assertEquals(NumberFormatException::class, generateSequence<Throwable>(failure) { it.cause }.last()::class)
        // Without .git, git exits non-zero and the branch task throws.
        dir.resolve(".git").deleteRecursively()
        assertThrows<Exception> { runTasks(gradleProject(dir, mapOf()), listOf("resolveGitBranchName")) }
    }
}
