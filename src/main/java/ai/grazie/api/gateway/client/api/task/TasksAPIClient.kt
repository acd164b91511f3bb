/*
 * Implements the suspendable tasks service using the inherited cloud client helpers. Both execute
 * variants build a stream endpoint from the task name, add the task tag to the request headers,
 * and turn each server-sent event into TaskStreamData in a Flow. The roster call fetches a JSON
 * list of task ids.
 */
package ai.grazie.api.gateway.client.api.task

import ai.grazie.api.gateway.api.task.TaskAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.AuthVersion
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.api.TaskCall
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.roster.TasksRoster
import ai.grazie.utils.data.DataHolder
import ai.grazie.utils.data.fromMap
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Always passes JSON.Default serialization and version 5 authentication to the superclass, so only
 * the URL, auth type, HTTP client and logger vary.
 */
public class TasksAPIClient(
    url: String,
    auth: AuthType,
    client: SuspendableHTTPClient,
    override var annotationLogger: AnnotationLogger
) : SuspendableCloudClient(
    url,
    auth,
    client,
    JSON.Default,
    AuthVersion.V5
), SuspendableTasksService {
  @Deprecated(
      "in favour of `executeV2(TaskCallData)`",
      level = DeprecationLevel.WARNING
  )
  override suspend fun execute(taskCall: TaskCallData, taskTag: TaskTag?): Flow<TaskStreamData> {
    // Uses the V4 stream endpoint and sends the call parameters unchanged.
    return TaskAPI.Stream.V4(taskCall.taskName.name).let { api ->
      receiveContinuousSSE(
          api,
          TaskAPI.Stream.V4.Request(taskCall.parameters),
          TaskAPI.Stream.V4.TaskDataSerializer,
          RequestOptions().apply { headers.addTaskTag(taskTag) }
      ).map { it.toTaskStreamData() }
    }
  }

  override suspend fun executeV2(taskCall: TaskCall, taskTag: TaskTag?): Flow<TaskStreamData> {
    // Uses the V5 stream and wraps the parameter map in a DataHolder before sending.
    return TaskAPI.Stream.V5(taskCall.taskName).let { api ->
      receiveContinuousSSEV2(
          api,
          TaskAPI.Stream.V5.Request(DataHolder.fromMap(taskCall.parameters)),
          TaskAPI.Stream.V5.TaskDataSerializer,
          RequestOptions().apply { headers.addTaskTag(taskTag) }
      ).map { it.toTaskStreamData() }
    }
  }

  override suspend fun roster(): TasksRoster {
    // A response with null content throws here instead of giving an empty roster.
    return get(TaskAPI.Roster).content!!.let {
      JSON.Default.parse(TaskAPI.Roster.Response.serializer(), it)
    }.let {
      // Turning the ids into a set drops any duplicates.
      TasksRoster.of(it.ids.toSet())
    }
  }
}
