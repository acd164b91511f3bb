package ai.grazie.client.common.logging

import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.model.HTTPResponse

/** Receives the annotations a gateway attaches to its replies (the [ANNOTATION_HEADER] headers). */
fun interface AnnotationLogger {
    /**
     * Called once per header value, in the order the reply lists them.
     */
    fun log(annotation: String)

    companion object {
        // Header names match without regard to case, so "Grazie-Annotation" is found too.
        const val ANNOTATION_HEADER: String = "grazie-annotation"

        /** Drops every annotation. */
        val None: AnnotationLogger = AnnotationLogger { }
    }
}

/** Runs one call of a cloud client and hands the reply's annotations to its [AnnotationLogger]. */
suspend fun SuspendableCloudClient.withAnnotationsLog(block: suspend SuspendableCloudClient.() -> HTTPResponse): HTTPResponse =
    block().also { response ->
        response.headers[AnnotationLogger.ANNOTATION_HEADER]?.forEach { annotationLogger.log(it) }
    }
