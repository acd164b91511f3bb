/*
 * Names the known licence kinds as string ids wrapped in LicenseType, grouped by product in nested
 * objects. JetBrainsAI builds its ids from one prefix per audience through Plans. Its all set,
 * together with Grazie.all, is the whole of what isAnyAI checks, so IdeServices, TeamCity and any
 * unlisted id count as not AI. As a value class, a LicenseType equals any other with the same id,
 * so one decoded from the wire matches these constants.
 */
package ai.grazie.license

import kotlinx.serialization.Serializable

/** A kind of licence, by its [id]; the groups below name the known ones. */
@Serializable
@JvmInline
value class LicenseType(val id: String) {
    /** A licence of an AI product: JetBrains AI or Grazie. */
    fun isAnyAI(): Boolean = this in JetBrainsAI.all || this in Grazie.all

    /**
     * True for every id outside the two AI sets, unknown ids included.
     */
    fun notAI(): Boolean = !isAnyAI()

    object JetBrainsAI {
        object Individual : Plans("jetbrains-ai-individual")
        object Organizational : Plans("jetbrains-ai-organizational")

        // Fourteen ids: the seven of Plans for each of the two prefixes.
        val all: Set<LicenseType> = Individual.all + Organizational.all

        abstract class Plans(prefix: String) {
            val trial = LicenseType("$prefix-trial")
            val pro = LicenseType("$prefix-pro")
            val ultimate = LicenseType("$prefix-ultimate")
            val freeTier = LicenseType("$prefix-free-tier")
            val riderNext = LicenseType("$prefix-rider-next")
            val riderNextTrial = LicenseType("$prefix-rider-next-trial")
            val airPreview = LicenseType("$prefix-air-preview")
            /**
             * Must stay below the vals it lists, because properties are initialized in declaration
             * order; a val left out of this set is not seen by isAnyAI.
             */
            val all: Set<LicenseType> = setOf(trial, pro, ultimate, freeTier, riderNext, riderNextTrial, airPreview)
        }
    }

    object Grazie {
        val pro = LicenseType("grazie-pro")
        val all: Set<LicenseType> = setOf(pro)
    }

    object IdeServices {
        val prepaid = LicenseType("ide-services-prepaid")
        val prepaidTrial = LicenseType("ide-services-prepaid-trial")
        val payAsYouGo = LicenseType("ide-services-pay-as-you-go")
        val payAsYouGoTrial = LicenseType("ide-services-pay-as-you-go-trial")
        val cloudPayAsYouGo = LicenseType("ide-services-cloud-pay-as-you-go")
        val cloudPayAsYouGoTrial = LicenseType("ide-services-cloud-pay-as-you-go-trial")
        val cloudPrepaid = LicenseType("ide-services-cloud-prepaid")
        val cloudPrepaidTrial = LicenseType("ide-services-cloud-prepaid-trial")
    }

    object TeamCity {
        val cloud = LicenseType("teamcity-cloud")
        val cloudTrial = LicenseType("teamcity-cloud-trial")
    }

    companion object
}
