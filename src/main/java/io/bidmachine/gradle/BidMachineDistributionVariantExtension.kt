/*
 * Holds two per-variant flags, both false until set: one instance is registered on each
 * VariantBuilder and the Variant later reads back that same object, so registration must come
 * before lookup.
 */
package io.bidmachine.gradle

import com.android.build.api.variant.Variant
import com.android.build.api.variant.VariantBuilder

open class BidMachineDistributionVariantExtension {

    var enableCrashlytics = false
    var enableDistribution = false

    companion object {

        fun registerBidMachineDistributionExtension(variantBuilder: VariantBuilder) =
            variantBuilder.registerExtension(BidMachineDistributionVariantExtension::class.java, BidMachineDistributionVariantExtension())

        fun bidMachineDistributionExtension(variant: Variant) = variant.getExtension(BidMachineDistributionVariantExtension::class.java)
    }
}
