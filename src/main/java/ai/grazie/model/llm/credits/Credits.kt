package ai.grazie.model.llm.credits

import ai.grazie.utils.mpp.money.Money
import kotlinx.serialization.Serializable

/** An amount of the platform's credits, the money that requests are priced in. */
@Serializable
public data class Credits(public val amount: Double) : Money<Credits> {
    override val zero: Credits get() = Credits(0.0)

    /**
     * Double arithmetic, so sums can carry rounding: 0.1 + 0.2 does not equal exactly 0.3.
     */
    override fun plus(other: Credits): Credits = Credits(amount + other.amount)

    override fun times(count: Int): Credits = Credits(amount * count)
}
