/*
 * Decides which license-type changes are permitted upgrades, and which types qualify for customer
 * top-up or count as user licenses. The private allowedUpgrades table maps each source type to the
 * exact targets it may move to. isUpgradeAllowed consults that table only after a first check that
 * lets a type for which notAI() holds move to any type for which isAnyAI() holds. All data here is
 * fixed at initialization, so the functions are plain lookups with no call order to respect.
 */
package ai.grazie.license

/**
 * Only the trial, pro and ultimate tiers of JetBrainsAI are listed, each in Individual and
 * Organizational form. The freeTier, riderNext and airPreview types are absent, so a membership
 * check against this set is false for them.
 */
val licensesApplicableForCustomerTopUp = setOf(
    LicenseType.JetBrainsAI.Organizational.trial,
    LicenseType.JetBrainsAI.Organizational.pro,
    LicenseType.JetBrainsAI.Organizational.ultimate,
    LicenseType.JetBrainsAI.Individual.trial,
    LicenseType.JetBrainsAI.Individual.pro,
    LicenseType.JetBrainsAI.Individual.ultimate,
)

/**
 * Targets are listed explicitly per source, and no entry lists its own key, so this table never
 * permits a move to the same type. Only the two pro entries list freeTier targets; the trial and
 * ultimate entries do not. The riderNext and airPreview types lead only to other types of their
 * own family. Each IdeServices and TeamCity type pairs one-to-one with its trial counterpart in
 * both directions.
 */
private val allowedUpgrades: Map<LicenseType, List<LicenseType>> = mapOf(
    LicenseType.JetBrainsAI.Individual.trial to listOf(
        LicenseType.JetBrainsAI.Organizational.trial, LicenseType.JetBrainsAI.Individual.pro,
        LicenseType.JetBrainsAI.Individual.ultimate, LicenseType.JetBrainsAI.Organizational.pro,
        LicenseType.JetBrainsAI.Organizational.ultimate
    ),
    LicenseType.JetBrainsAI.Organizational.trial to listOf(
        LicenseType.JetBrainsAI.Individual.trial, LicenseType.JetBrainsAI.Individual.pro,
        LicenseType.JetBrainsAI.Individual.ultimate, LicenseType.JetBrainsAI.Organizational.pro,
        LicenseType.JetBrainsAI.Organizational.ultimate
    ),
    LicenseType.JetBrainsAI.Individual.pro to listOf(
        LicenseType.JetBrainsAI.Organizational.pro, LicenseType.JetBrainsAI.Individual.trial,
        LicenseType.JetBrainsAI.Individual.freeTier, LicenseType.JetBrainsAI.Individual.ultimate,
        LicenseType.JetBrainsAI.Organizational.trial, LicenseType.JetBrainsAI.Organizational.freeTier,
        LicenseType.JetBrainsAI.Organizational.ultimate
    ),
    LicenseType.JetBrainsAI.Organizational.pro to listOf(
        LicenseType.JetBrainsAI.Individual.pro, LicenseType.JetBrainsAI.Individual.trial,
        LicenseType.JetBrainsAI.Individual.freeTier, LicenseType.JetBrainsAI.Individual.ultimate,
        LicenseType.JetBrainsAI.Organizational.trial, LicenseType.JetBrainsAI.Organizational.freeTier,
        LicenseType.JetBrainsAI.Organizational.ultimate
    ),
    LicenseType.JetBrainsAI.Individual.ultimate to listOf(
        LicenseType.JetBrainsAI.Organizational.ultimate, LicenseType.JetBrainsAI.Individual.pro,
        LicenseType.JetBrainsAI.Individual.trial, LicenseType.JetBrainsAI.Organizational.pro,
        LicenseType.JetBrainsAI.Organizational.trial
    ),
    LicenseType.JetBrainsAI.Organizational.ultimate to listOf(
        LicenseType.JetBrainsAI.Individual.ultimate, LicenseType.JetBrainsAI.Individual.pro,
        LicenseType.JetBrainsAI.Individual.trial, LicenseType.JetBrainsAI.Organizational.pro,
        LicenseType.JetBrainsAI.Organizational.trial
    ),
    LicenseType.JetBrainsAI.Individual.freeTier to listOf(
        LicenseType.JetBrainsAI.Organizational.freeTier, LicenseType.JetBrainsAI.Individual.pro,
        LicenseType.JetBrainsAI.Individual.ultimate, LicenseType.JetBrainsAI.Organizational.pro,
        LicenseType.JetBrainsAI.Organizational.ultimate
    ),
    LicenseType.JetBrainsAI.Organizational.freeTier to listOf(
        LicenseType.JetBrainsAI.Individual.freeTier, LicenseType.JetBrainsAI.Individual.pro,
        LicenseType.JetBrainsAI.Individual.ultimate, LicenseType.JetBrainsAI.Organizational.pro,
        LicenseType.JetBrainsAI.Organizational.ultimate
    ),

    LicenseType.JetBrainsAI.Individual.riderNext to listOf(
        LicenseType.JetBrainsAI.Organizational.riderNext, LicenseType.JetBrainsAI.Individual.riderNextTrial,
        LicenseType.JetBrainsAI.Organizational.riderNextTrial
    ),
    LicenseType.JetBrainsAI.Organizational.riderNext to listOf(
        LicenseType.JetBrainsAI.Individual.riderNext, LicenseType.JetBrainsAI.Individual.riderNextTrial,
        LicenseType.JetBrainsAI.Organizational.riderNextTrial
    ),
    LicenseType.JetBrainsAI.Individual.riderNextTrial to listOf(
        LicenseType.JetBrainsAI.Organizational.riderNextTrial, LicenseType.JetBrainsAI.Individual.riderNext,
        LicenseType.JetBrainsAI.Organizational.riderNext
    ),
    LicenseType.JetBrainsAI.Organizational.riderNextTrial to listOf(
        LicenseType.JetBrainsAI.Individual.riderNextTrial, LicenseType.JetBrainsAI.Individual.riderNext,
        LicenseType.JetBrainsAI.Organizational.riderNext
    ),

    LicenseType.JetBrainsAI.Individual.airPreview to listOf(
        LicenseType.JetBrainsAI.Organizational.airPreview,
    ),
    LicenseType.JetBrainsAI.Organizational.airPreview to listOf(
        LicenseType.JetBrainsAI.Individual.airPreview,
    ),

    LicenseType.IdeServices.prepaid to listOf(
        LicenseType.IdeServices.prepaidTrial,
    ),
    LicenseType.IdeServices.prepaidTrial to listOf(
        LicenseType.IdeServices.prepaid,
    ),
    LicenseType.IdeServices.payAsYouGo to listOf(
        LicenseType.IdeServices.payAsYouGoTrial,
    ),
    LicenseType.IdeServices.payAsYouGoTrial to listOf(
        LicenseType.IdeServices.payAsYouGo,
    ),
    LicenseType.IdeServices.cloudPayAsYouGo to listOf(
        LicenseType.IdeServices.cloudPayAsYouGoTrial,
    ),
    LicenseType.IdeServices.cloudPayAsYouGoTrial to listOf(
        LicenseType.IdeServices.cloudPayAsYouGo,
    ),
    LicenseType.IdeServices.cloudPrepaid to listOf(
        LicenseType.IdeServices.cloudPrepaidTrial,
    ),
    LicenseType.IdeServices.cloudPrepaidTrial to listOf(
        LicenseType.IdeServices.cloudPrepaid,
    ),

    LicenseType.TeamCity.cloud to listOf(
        LicenseType.TeamCity.cloudTrial,
    ),
    LicenseType.TeamCity.cloudTrial to listOf(
        LicenseType.TeamCity.cloud,
    ),
)

/**
 * Called as LicenseType.isUpgradeAllowed(from, to). For example, Individual.pro to
 * Organizational.freeTier is true through the table, while Individual.trial to Individual.freeTier
 * is false because that target is missing from the trial entry.
 */
@Suppress("CyclomaticComplexMethod")
fun LicenseType.Companion.isUpgradeAllowed(fromType: LicenseType, toType: LicenseType): Boolean {
    // Allow upgrades from not AI to any AI license
    if (fromType.notAI() && toType.isAnyAI()) {
        // This check runs before the table lookup, so such pairs succeed even when fromType has no
        // table entry.
        return true
    }
    // A source type with no table entry that was not accepted above yields false.
    val allowedTypes = allowedUpgrades[fromType] ?: return false
    return toType in allowedTypes
}

/**
 * True when the type is in JetBrainsAI.all or Grazie.all; no other collections are checked.
 */
fun LicenseType.isUserLicense(): Boolean =
    this in LicenseType.JetBrainsAI.all || this in LicenseType.Grazie.all
