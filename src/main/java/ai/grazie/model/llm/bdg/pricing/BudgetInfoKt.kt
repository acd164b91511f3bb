/*
 * Groups a BudgetInfo's prices into context, tool and generation totals. Each total adds its
 * non-null prices onto a starting amount.
 */
@file:JvmName("BudgetInfoKt")

package ai.grazie.model.llm.bdg.pricing

import ai.grazie.utils.mpp.money.Money

fun <T : Money<T>> BudgetInfo<T>.context(): T = sum(
    inputPrice, cacheReadPrice, cacheWritePrice, cacheWriteEphemeral5mPrice, cacheWriteEphemeral1hPrice,
)

/**
 * Starts from inputPrice.zero, so the total is zero when no tool price is set.
 */
fun <T : Money<T>> BudgetInfo<T>.tools(): T =
    sum(inputPrice.zero, serverToolWebFetchPrice, serverToolWebSearchPrice, serverToolXSearchPrice)

fun <T : Money<T>> BudgetInfo<T>.generation(): T = sum(outputPrice, thinkingPrice)

// Adds every non-null amount to the initial one.
private fun <T : Money<T>> sum(initial: T, vararg appended: T?): T {
    // When every appended amount is null, initial comes back unchanged.
    return appended.filterNotNull().fold(initial) { acc, next -> acc.plus(next) }
}
