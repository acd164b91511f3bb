package ai.grazie.utils.mpp

/** Reads a text resource by its path. */
interface DataLoader {
    suspend fun text(path: String): String

    data class Path(val value: String)
}

/** A loader whose paths start at the root of the resources. */
interface RootDataLoader : DataLoader

/** Reads paths below [prefix] of [loader]: `text("a")` reads `<prefix>/a`. */
class PrefixedDataLoader(private val prefix: DataLoader.Path, private val loader: DataLoader) : DataLoader {
    /**
     * Joined with exactly one slash: a prefix ending in "/" gives a double slash.
     */
    override suspend fun text(path: String): String = loader.text("${prefix.value}/$path")
}

/** Builds a [T] from the resources that a [RootDataLoader] reads. */
interface FromResourceProvider<T> {
    suspend fun load(loader: RootDataLoader): T
}
