/*
 * Declares the task endpoints: two streaming versions that run a named task, and a roster that
 * lists task ids. Each stream version keeps its own sealed TaskData hierarchy, tagged by
 * SerialName, and a serializer that a client hands to the matching continuous SSE reader. V4 sends
 * its parameters as a raw JSON object and V5 as a DataHolder. Each event decodes to Content or
 * Unknown, and toTaskStreamData maps it into the shared v3 stream model.
 */
package ai.grazie.api.gateway.api.task

import ai.grazie.model.cloud.API
import ai.grazie.model.cloud.HttpMethod
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEventSerializer
import ai.grazie.model.cloud.sse.continuous.Data
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.data.v3.TaskStreamText
import ai.grazie.model.task.data.v3.TaskStreamUnknownData
import ai.grazie.utils.data.DataHolder
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** Endpoints of server-side tasks: run one as a stream, list them. */
object TaskAPI {
    object Stream {
        /** Runs the task [taskName] with JSON parameters; a first-generation continuous SSE stream. */
        class V4(taskName: String) : API {
            /**
             * The task name becomes the last path segment unchanged, so each instance addresses
             * exactly one task.
             */
            override val path: String = "/task/stream/v4/$taskName"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = true

            @Serializable
            data class Request(val parameters: JsonObject)

            /** One item of the stream; it is its own stream event. */
            @Serializable
            sealed class TaskData : Data<TaskData> {
                /**
                 * Returning itself lets the event type serve as its own payload, which the Data
                 * contract asks for.
                 */
                override val data: TaskData get() = this

                abstract fun toTaskStreamData(): TaskStreamData

                @Serializable
                @SerialName("Content")
                data class Content(val content: String) : TaskData() {
                    override fun toTaskStreamData(): TaskStreamData = TaskStreamText(content)
                }

                @Serializable
                @SerialName("Unknown")
                data object Unknown : TaskData() {
                    /**
                     * Unknown carries nothing, so it maps to an empty TaskStreamUnknownData.
                     */
                    override fun toTaskStreamData(): TaskStreamData = TaskStreamUnknownData()
                }
            }

            /**
             * Built from the class, the sealed serializer and the Unknown object's serializer;
             * receiveContinuousSSE reads this first-generation stream.
             */
            object TaskDataSerializer : ContinuousSSEEventSerializer<TaskData>(TaskData::class, TaskData.serializer(), TaskData.Unknown.serializer())
        }

        /** Runs the task [taskName] with named parameters; a second-generation continuous SSE stream. */
        class V5(taskName: String) : API {
            override val path: String = "/task/stream/v5/$taskName"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = true

            @Serializable
            data class Request(val parameters: DataHolder)

            /** One item of the stream; it is its own stream event. */
            @Serializable
            sealed class TaskData : Data<TaskData> {
                override val data: TaskData get() = this

                abstract fun toTaskStreamData(): TaskStreamData

                @Serializable
                @SerialName("Content")
                data class Content(val content: String) : TaskData() {
                    override fun toTaskStreamData(): TaskStreamData = TaskStreamText(content)
                }

                @Serializable
                @SerialName("Unknown")
                data object Unknown : TaskData() {
                    override fun toTaskStreamData(): TaskStreamData = TaskStreamUnknownData()
                }
            }

            /**
             * Same shape as the V4 serializer, but its stream is read with receiveContinuousSSEV2.
             */
            object TaskDataSerializer : ContinuousSSEEventSerializer<TaskData>(TaskData::class, TaskData.serializer(), TaskData.Unknown.serializer())
        }
    }

    /** The names of the tasks the server runs. */
    object Roster : API {
        override val path: String = "/task/roster"
        /**
         * The only GET among the task endpoints, so it sends no request body.
         */
        override val httpMethod: HttpMethod = HttpMethod.Get

        @Serializable
        data class Response(val ids: List<String>)
    }
}
