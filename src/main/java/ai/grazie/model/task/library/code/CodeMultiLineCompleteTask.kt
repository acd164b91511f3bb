/*
 * Builds task calls for multi-line code completion, each one tagging the task name with a variant
 * tag and filling parameters keyed by a schema's attribute descriptors. The kotlin and python
 * builders share the Jet schema, with optional file path, context, control and metadata flags. The
 * experimental fast and slow builders use the two-field prefix and suffix schema. Tags live in
 * nested descriptor objects, and the legacy Params class yields the same prefix and suffix
 * attributes by literal key.
 */
package ai.grazie.model.task.library.code

import ai.grazie.model.jet.Context
import ai.grazie.model.task.annotation.ExperimentalTask
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor
import ai.grazie.model.task.library.code.attributes.CodeCompleteMetadataAttr
import ai.grazie.model.task.library.code.attributes.CodeCompletionAttributes
import ai.grazie.model.task.library.code.attributes.OptContext
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes

import kotlinx.serialization.Serializable

@Deprecated("Replace with V2 task descriptor")
public object CodeMultiLineCompleteTask : TaskNameDescriptor {
    /**
     * Every builder below joins this name with a variant tag through tag(), so one task name
     * serves the Jet and Google variants.
     */
    override val name: TaskName = TaskName("code-multi-line-complete")

    /**
     * Writes each argument under its Jet.Schema descriptor. The provideMetadata flag is stored
     * under the provideLogitsMetadata descriptor, whose key is "provideGenerationDetails".
     */
    public fun kotlin(
        prefix: String,
        suffix: String,
        filepath: String? = null,
        context: Context? = null,
        useControl: Boolean? = null,
        provideMetadata: Boolean = false,
    ): TaskCall {
        return TaskCall(name.tag(Jet.Kotlin.Default.tag), TaskParameters.build {
            add(Jet.Schema.prefix, prefix)
            add(Jet.Schema.suffix, suffix)
            add(Jet.Schema.filepath, filepath)
            add(Jet.Schema.context, context)
            add(Jet.Schema.useControl, useControl)
            add(Jet.Schema.provideLogitsMetadata, provideMetadata)
        })
    }

    /**
     * Differs from kotlin only in the tag, jet-python-default, so any change to the parameter list
     * should be made in both builders.
     */
    public fun python(
        prefix: String,
        suffix: String,
        filepath: String? = null,
        context: Context? = null,
        useControl: Boolean? = null,
        provideMetadata: Boolean = false,
    ): TaskCall {
        return TaskCall(name.tag(Jet.Python.Default.tag), TaskParameters.build {
            add(Jet.Schema.prefix, prefix)
            add(Jet.Schema.suffix, suffix)
            add(Jet.Schema.filepath, filepath)
            add(Jet.Schema.context, context)
            add(Jet.Schema.useControl, useControl)
            add(Jet.Schema.provideLogitsMetadata, provideMetadata)
        })
    }

    @ExperimentalTask
    public fun fast(prefix: String, suffix: String = ""): TaskCall {
        return TaskCall(name.tag(All.Google.Fast.tag), TaskParameters.build {
            add(Schema.prefix, prefix)
            add(Schema.suffix, suffix)
        })
    }

    @ExperimentalTask
    public fun slow(prefix: String, suffix: String = ""): TaskCall {
        return TaskCall(name.tag(All.Google.Slow.tag), TaskParameters.build {
            add(Schema.prefix, prefix)
            add(Schema.suffix, suffix)
        })
    }

    public object Schema : TaskSchemaDescriptor {
        public val prefix: AttributeDescriptor.Text = AttributeDescriptor.Text("prefix")
        public val suffix: AttributeDescriptor.Text = AttributeDescriptor.Text("suffix")

        /**
         * Lists the descriptors of this two-field schema. Its keys match the literal keys that
         * Params writes.
         */
        override val all: List<AttributeDescriptor.Text> =
            listOf(
                prefix,
                suffix,
            )
    }

    @Deprecated("Use schema with task builder")
    @Serializable(with = TaskParameters.Serializer::class)
    public class Params(
        public val prefix: String,
        public val suffix: String,
    ) : TaskParameters() {
        /**
         * The attributes are rebuilt on each read from the constructor values, using the keys
         * "prefix" and "suffix" that Schema also uses.
         */
        override val attributes: Attributes get() = Attributes.build {
            text("prefix", prefix)
            text("suffix", suffix)
        }
    }

    public object All {
        public object Google {
            public object Fast : TaskTagDescriptor.Stable {
                override val tag: TaskTag = TaskTag("all-google-fast")
            }

            public object Slow : TaskTagDescriptor.Stable {
                override val tag: TaskTag = TaskTag("all-google-slow")
            }
        }
    }

    public object Jet {
        public object Schema : TaskSchemaDescriptor {
            public val prefix: AttributeDescriptor.Text = AttributeDescriptor.Text("prefix")
            public val suffix: AttributeDescriptor.Text = AttributeDescriptor.Text("suffix")
            public val filepath: AttributeDescriptor.OptText = AttributeDescriptor.OptText("filepath")
            public val context: OptContext = OptContext("context")
            public val useControl: AttributeDescriptor.OptBool = AttributeDescriptor.OptBool("useControl")
            /**
             * The Kotlin property name and the key differ: callers pass provideMetadata, and the
             * value is sent as "provideGenerationDetails".
             */
            public val provideLogitsMetadata: AttributeDescriptor.OptBool = AttributeDescriptor.OptBool("provideGenerationDetails")
            public val generateIndents: AttributeDescriptor.OptBool = AttributeDescriptor.OptBool("generateIndents")

            public object Export {
                // Reuses the shared metadata attribute from CodeCompletionAttributes. It is kept
                // out of all, so it is not among the listed input descriptors.
                public val metadata: CodeCompleteMetadataAttr = CodeCompletionAttributes.metadata
            }

            /**
             * Includes all seven input descriptors, including generateIndents, which neither
             * kotlin nor python fills.
             */
            override val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any?>> =
                listOf(
                    prefix,
                    suffix,
                    filepath,
                    context,
                    useControl,
                    provideLogitsMetadata,
                    generateIndents,
                )
        }

        public object Python {
            public object Default : TaskTagDescriptor.Stable {
                override val tag: TaskTag = TaskTag("jet-python-default")
            }
        }

        public object Kotlin {
            public object Default : TaskTagDescriptor.Stable {
                /**
                 * The Kotlin tag uses the short form "kt" in jet-kt-default, while Python spells
                 * its name out.
                 */
                override val tag: TaskTag = TaskTag("jet-kt-default")
            }
        }
    }
}
