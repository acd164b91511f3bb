/*
 * Reads the current wall-clock time, in epoch milliseconds, from the system clock.
 */
package ai.grazie.utils.mpp.time

object Time {
    fun epochMillis(): Long = System.currentTimeMillis()
}
