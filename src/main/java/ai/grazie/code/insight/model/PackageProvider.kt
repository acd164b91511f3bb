package ai.grazie.code.insight.model

/**
 * Reads the package a file declares.
 */
interface PackageProvider<Path> {
    /**
     * The package declared by the file, or null when it declares none.
     */
    suspend fun getPackageName(path: Path): String?
}
