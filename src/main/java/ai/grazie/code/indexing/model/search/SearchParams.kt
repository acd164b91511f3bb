/*
 * Builds search parameters that pair an optional filter with an optional search context made from
 * revision, branch, commit SHA and committer date inputs. Each path drops the context to null when
 * its commit SHA, date and branch are all null, using the private isEmpty check. fromRawInputs
 * picks revision over branch and falls back to no filter.
 */
package ai.grazie.code.indexing.model.search

data class SearchParams(val filter: SearchFilter? = null, val context: SearchContext? = null) {
    companion object {
        /**
         * The commit SHA defaults to the revision, so the context is never empty here; e.g.
         * forRevision("abc") gives commitSha "abc".
         */
        fun forRevision(
            revision: String,
            commitSha: String? = null,
            committerDate: Long? = null,
            branch: String? = null,
        ) = SearchParams(
            filter = SearchFilter.RevisionFilter(revision),
            context = SearchContext(commitSha = commitSha ?: revision, committerDate = committerDate, branch = branch)
                .takeUnless { it.isEmpty() }
        )

        fun forBranch(
            branch: String,
            defaultBranch: String? = null,
            strict: Boolean = false,
            commitSha: String? = null,
            committerDate: Long? = null,
        ) = SearchParams(
            filter = SearchFilter.BranchFilter(branch, defaultBranch, strict),
            context = SearchContext(commitSha = commitSha, committerDate = committerDate, branch = branch)
                .takeUnless { it.isEmpty() }
        )

        fun fromRawInputs(
            revision: String? = null,
            branch: String? = null,
            defaultBranch: String? = null,
            commitSha: String? = null,
            committerDate: Long? = null,
        ): SearchParams = when {
            // A revision wins even when a branch is given, and the branch then only goes into the
            // context.
            revision != null ->
                forRevision(revision = revision, commitSha = commitSha, committerDate = committerDate, branch = branch)

            // Raw inputs always give a non-strict branch filter.
            branch != null ->
                forBranch(branch = branch, defaultBranch = defaultBranch, strict = false, commitSha = commitSha, committerDate = committerDate)

            else -> SearchParams(
                filter = null,
                context = SearchContext(commitSha = commitSha, committerDate = committerDate, branch = branch)
                    .takeUnless { it.isEmpty() }
            )
        }
    }
}

private fun SearchContext.isEmpty() = commitSha == null && committerDate == null && branch == null
