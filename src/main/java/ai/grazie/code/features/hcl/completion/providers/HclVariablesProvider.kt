package ai.grazie.code.features.hcl.completion.providers

import kotlinx.coroutines.flow.Flow

/** The `variable "x" {..}` and `locals {..}` blocks of one HCL file, each as its source text. */
interface HclVariablesProvider<Path> {
    /**
     * A file with no such blocks gives an empty flow.
     */
    suspend fun collectVariableAndLocalsBlocks(path: Path): Flow<String>
}
