package ai.grazie.utils.mpp.money

/** An amount of money of one kind [T]: amounts of the same kind add up and scale by a count. */
interface Money<T : Money<T>> {
    /**
     * The amount to start a sum from, of the same kind T.
     */
    val zero: T

    operator fun plus(other: T): T

    operator fun times(count: Int): T
}
