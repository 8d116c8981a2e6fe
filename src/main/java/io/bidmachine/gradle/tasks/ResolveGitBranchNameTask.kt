/*
 * Runs git in the project directory to find the current branch name and writes it, trimmed, to its
 * output file.
 */
package io.bidmachine.gradle.tasks

import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.file.RegularFileProperty
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction

abstract class ResolveGitBranchNameTask : DefaultTask() {

    @get:OutputFile abstract val outputFile: RegularFileProperty

    init {
        // The branch can change while no input does.
        outputs.upToDateWhen { false }
    }

    @TaskAction
    fun resolve() {
        val git = ProcessBuilder("git", "rev-parse", "--abbrev-ref", "HEAD").directory(project.projectDir).start()
        val branch = git.inputStream.reader().readText().trim()
        // A non-zero exit, as outside a repository, throws with git's error text and leaves the
        // file unwritten.
        if (git.waitFor() != 0) throw GradleException(git.errorStream.reader().readText().trim())
        outputFile.get().asFile.writeText(branch)
    }

    companion object {
        fun name() = "resolveGitBranchName"
    }
}
