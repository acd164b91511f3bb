package ai.grazie.utils

/** An iterator that keeps the element it stands on: [advance] moves to the next, [done] is true past the last. */
class IteratorWithCurrent<T>(private val iterator: Iterator<T>) {
    /**
     * Starts true only for an empty iterator; current() holds nothing until the first advance().
     */
    private var done = !iterator.hasNext()
    private var current: T? = null

    fun done(): Boolean = done

    fun advance() {
        // The advance past the last element sets done and leaves current at that last element.
        if (iterator.hasNext()) current = iterator.next() else done = true
    }

    @Suppress("UNCHECKED_CAST")
    fun current(): T = current as T
}

/** An iterator that can be given elements back: the last one [prepend]ed comes next. */
class PrependableIterator<T>(private val iterator: Iterator<T>) : Iterator<T> {
    private val prepended = ArrayDeque<T>()

    /**
     * Prepended elements come back last in, first out, before any left in the wrapped iterator.
     */
    fun prepend(element: T) = prepended.addFirst(element)

    override fun hasNext(): Boolean = prepended.isNotEmpty() || iterator.hasNext()

    override fun next(): T = prepended.removeFirstOrNull() ?: iterator.next()
}
