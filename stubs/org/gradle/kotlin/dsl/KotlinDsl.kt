// Stand-in for the Gradle Kotlin DSL functions that the plugin and Crashlytics call.
@file:JvmName("TaskContainerExtensionsKt")

package org.gradle.kotlin.dsl

import kotlin.reflect.KClass
import org.gradle.api.Action
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.artifacts.dsl.DependencyHandler
import org.gradle.api.model.ObjectFactory
import org.gradle.api.plugins.ExtensionContainer
import org.gradle.api.provider.Property
import org.gradle.api.tasks.TaskCollection
import org.gradle.api.tasks.TaskContainer

inline fun <reified T : Plugin<*>> Project.apply() = pluginManager.apply(T::class.java)

/**
 * Receives a plain DependencyHandler, unlike Gradle's, which gives a DependencyHandlerScope with
 * configuration-name calls.
 */
inline fun Project.dependencies(configuration: DependencyHandler.() -> Unit) = dependencies.configuration()

inline fun <reified T : Any> ExtensionContainer.getByType() = getByType(T::class.java)

inline fun <reified T : Any> ExtensionContainer.findByType() = findByType(T::class.java)

inline fun <reified T : Any> ExtensionContainer.create(name: String) = create(name, T::class.java)

inline fun <reified T : Task> TaskContainer.named(name: String) = named(name, T::class.java)

fun <T : Task> TaskCollection<T>.named(name: String, type: KClass<T>) = named(name, type.java)

inline fun <reified T : Task> TaskContainer.register(name: String, crossinline configuration: T.() -> Unit) =
    register(name, T::class.java, Action { configuration() })

inline fun <reified T : Any> ObjectFactory.property() = property(T::class.javaObjectType)
