/*
 * Narrows a provider's profiles by access level, using the DevMarker and ExperimentalMarker
 * interfaces.
 */
package ai.grazie.model.llm.utils

import ai.grazie.model.llm.marker.DevMarker
import ai.grazie.model.llm.marker.ExperimentalMarker
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.provider.LLMServiceProvider

fun LLMServiceProvider.getSupportedProfiles(accessLevel: LLMProfilesAccessLevel): List<LLMProfile> =
    when (accessLevel) {
        // Stable drops profiles with either marker, Experimental drops only DevMarker ones, and
        // Dev keeps all.
        LLMProfilesAccessLevel.Stable -> profiles.filter { !it.checkIfExperimental() }
        LLMProfilesAccessLevel.Experimental -> profiles.filter { it !is DevMarker }
        LLMProfilesAccessLevel.Dev -> profiles
    }

fun LLMProfile.checkIfExperimental(): Boolean = this is DevMarker || this is ExperimentalMarker

/**
 * Null when ProfileNames has no entry for this ID.
 */
fun LLMProfileID.toName(): String? = ProfileNames.profileIDtoName[this]
