package ai.grazie.client.common.cloud

import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/** How long a call may take when its options set no timeout: streams longer than plain calls. */
object CloudTimeouts {
    /**
     * A plain call that sets no timeout gets 60 seconds.
     */
    val DEFAULT: Duration = 60.seconds
    /**
     * Streams get ten times that: 10 minutes.
     */
    val SSE: Duration = 10.minutes
}

/** These options, with the endpoint's default timeout when they set none. */
fun RequestOptions.withTimeout(api: API): RequestOptions =
    if (timeout != null) this else copy(timeout = if (api.isSse) CloudTimeouts.SSE else CloudTimeouts.DEFAULT)

/** [options] with the endpoint's default timeout when they set none. */
fun SuspendableCloudClient.withTimeout(options: RequestOptions, api: API): RequestOptions = options.withTimeout(api)
