package ai.grazie.indexing.server.api

/**
 * The indexing service's own endpoint set. Its clients reach it through [SearchAPI] and
 * [IndexJobAPI]; it holds no endpoint of its own here.
 */
object IndexingAPI
