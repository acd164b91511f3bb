/*
 * Annotates sentences in a given language with named entities through the gateway's NER endpoint.
 * The request is JSON-encoded, sent inside the annotation-logging wrapper, and the reply body is
 * parsed back into per-sentence annotations.
 */
package ai.grazie.api.gateway.client.api.meta

import ai.grazie.api.gateway.api.meta.NerAPI.Annotate
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.logging.withAnnotationsLog
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.AuthType
import ai.grazie.ner.model.SentenceWithNERAnnotations
import ai.grazie.ner.suspendable.SuspendableMultiNERAnnotationService
import ai.grazie.nlp.langs.Language
import ai.grazie.utils.json.JSON

public class NerAPIClient(
    server: String,
    authType: AuthType,

    public val version: String? = null,

    httpClient: SuspendableHTTPClient,
    json: JSON,

    override var annotationLogger: AnnotationLogger,
) : SuspendableCloudClient(server, authType, httpClient, json), SuspendableMultiNERAnnotationService {
    /**
     * A non-null version goes into the request; otherwise the two-argument constructor is used.
     */
    public override suspend fun annotate(language: Language, sentences: List<String>): List<SentenceWithNERAnnotations> =
        (if (version != null) Annotate.V1.Request(language, sentences, version)
        else Annotate.V1.Request(language, sentences)).let { request ->
            withAnnotationsLog {
                // The timeout comes from withTimeout for Annotate.V1. The reply is parsed with
                // JSON.Default rather than the injected json, and a missing body makes content!!
                // throw.
                httpClient.send(url(Annotate.V1), json.bytes(Annotate.V1.Request.serializer(), request), withTimeout(RequestOptions(), Annotate.V1))
            }
        }.content!!.let { data -> JSON.Default.parse(Annotate.V1.Response.serializer(), data).annotations }
}
