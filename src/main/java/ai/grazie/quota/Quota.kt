package ai.grazie.quota

import kotlinx.serialization.Serializable

/** The caller's credits: how many are spent of how many the tariff grants until the next refill. */
@Serializable
data class Quota(val spent: Long, val maximum: Long)

/** The last refill: how many credits it gave back, and when (epoch milliseconds). */
@Serializable
data class QuotaRefill(val amount: Long, val at: Long)

/** The caller's tariff and the credits it grants per period. */
@Serializable
data class QuotaTariff(val name: String, val maximum: Long)

/** Extra credits granted on top of the tariff, until a time (epoch milliseconds) when given. */
@Serializable
data class QuotaExtension(val amount: Long, val until: Long? = null)
