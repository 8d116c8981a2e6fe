// Gradle's stand-in: plays `gradle -p DIR -Pname=value … TASK …` with Gradle's ProjectBuilder.
package io.bidmachine.gradle.example

import java.io.File
import java.nio.file.Files
import java.util.zip.ZipFile
import kotlin.system.exitProcess
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.internal.TaskInternal
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.api.internal.tasks.TaskExecutionOutcome
import org.gradle.testfixtures.ProjectBuilder

/**
 * Exits 0 once the tasks run, or 1 after any exception, a missing directory argument included.
 */
fun main(args: Array<String>): Unit = exitProcess(try {
    val (properties, tasks) = args.drop(1).partition { it.startsWith("-P") }
    // -PrunNumber=4=2 gives name runNumber and value 4=2; a repeated name keeps its last value.
    runTasks(gradleProject(File(args[0]), properties.associate { it.drop(2).substringBefore('=') to it.substringAfter('=') }), tasks)
    0
} catch (e: Exception) {
    // Prints the exception's message, then each cause's, outermost first.
    generateSequence<Throwable>(e) { it.cause }.forEach { System.err.println(it.message) }
    1
})

/**
 * Extra properties are set before the script reads them, and evaluation comes last so hooks
 * deferred to it register tasks before any lookup.
 */
fun gradleProject(dir: File, properties: Map<String, String>): Project {
    gradleModules
    val project = ProjectBuilder.builder().withProjectDir(dir).build()
    properties.forEach(project.extensions.extraProperties::set)
    project.apply(mapOf("from" to "build.gradle"))
    (project as ProjectInternal).evaluate()
    return project
}

fun runTasks(project: Project, paths: List<String>, done: MutableSet<Task> = mutableSetOf()) {
    for (task in paths.map(project.tasks::getByPath)) {
        // The shared done set runs each task once and stops recursion on dependency cycles.
        if (!done.add(task)) continue
        runTasks(project, task.taskDependencies.getDependencies(task).map { it.path }, done)
        // A disabled task prints SKIPPED, though its dependencies have already run.
        println("> Task ${task.path}" + if (task.enabled) "" else " SKIPPED")
        if (!task.enabled) continue
        // Nothing else creates output directories here, so file outputs need their parents made
        // first.
        task.outputs.files.forEach { it.parentFile.mkdirs() }
        task.actions.forEach { it.execute(task) }
        (task as TaskInternal).state.setOutcome(TaskExecutionOutcome.EXECUTED)
    }
}

// Gradle's module registry looks on java.class.path for the jars that *-classpath.properties name.
private val gradleModules by lazy {
    val api = File(Project::class.java.protectionDomain.codeSource.location.toURI()).toPath()
    val links = Files.createTempDirectory("gradle-modules")
    ZipFile(api.toFile()).use { zip ->
        for (entry in zip.entries().toList().filter { it.name.endsWith("-classpath.properties") }) {
            // The entry's own name, turned into a jar name, is prepended so the module itself gets
            // linked too.
            val text = entry.name.replace("-classpath.properties", "-8.11.1.jar,") + zip.getInputStream(entry).reader().readText()
            // Names linked for an earlier entry are skipped; every link points at the one API jar.
            for (jar in Regex("[\\w.-]+\\.jar").findAll(text).map { links.resolve(it.value) }.filter(Files::notExists)) {
                Files.createSymbolicLink(jar, api)
                System.setProperty("java.class.path", System.getProperty("java.class.path") + File.pathSeparator + jar)
            }
        }
    }
}
