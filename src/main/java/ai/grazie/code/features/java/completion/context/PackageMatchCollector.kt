/*
 * Forwards to the wrapped collector only values whose package name from the resolver's
 * packageProvider equals packagePath, and silently drops the rest.
 */
package ai.grazie.code.features.java.completion.context

import kotlinx.coroutines.flow.FlowCollector

public class PackageMatchCollector<T : Any>(
    private val thisUnsafeFlow: FlowCollector<T>,
    private val resolver: JavaImportsResolver<T>,
    private val packagePath: String,
): FlowCollector<T> {
    override suspend fun emit(value: T) {
        val packageName = resolver.packageProvider.getPackageName(value)
        if (packageName == packagePath) thisUnsafeFlow.emit(value)
    }
}
