/*
 * Provides one extension object per project that carries a version name and a postfix. It is found
 * by type or else created, so every accessor call and every configuring Action reach the same
 * instance.
 */
package io.bidmachine.gradle

import org.gradle.api.Action
import org.gradle.api.Project
import org.gradle.kotlin.dsl.create
import org.gradle.kotlin.dsl.findByType

open class BidMachineDistributionPluginExtension {

    var versionName: String = ""
    var postfixVersionName: String = ""

    companion object {

        private const val NAME = "bidMachineDistribution"

        fun Project.bidMachineDistributionExtension(): BidMachineDistributionPluginExtension =
            extensions.findByType() ?: extensions.create(NAME)


        /**
         * Runs the action right away on that shared instance rather than deferring it.
         */
        inline fun Project.bidMachineDistributionExtension(action: Action<BidMachineDistributionPluginExtension>) {
            action.execute(bidMachineDistributionExtension())
        }
    }
}
