/*
 * Names the one-line completion task and gives one stable tag per language. A task id pairs this
 * name with one of these tags: name.tag(Jet.Kotlin.tag) gives code-one-line-complete with
 * jet-kt-default.
 */
package ai.grazie.model.task.library.code

import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor

/**
 * One-line code completion: the same Jet attributes as [CodeMultiLineCompleteTask.Jet.Schema]
 * (prefix, suffix, file path, context), one tag per language.
 */
public object CodeOneLineCompleteTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-one-line-complete")

    /**
     * Every tag here is a stable tag descriptor, not an experimental one.
     */
    public object Jet {
        public object Java : TaskTagDescriptor.Stable {
            override val tag: TaskTag = TaskTag("jet-java-default")
        }

        public object Kotlin : TaskTagDescriptor.Stable {
            override val tag: TaskTag = TaskTag("jet-kt-default")
        }

        public object Python : TaskTagDescriptor.Stable {
            override val tag: TaskTag = TaskTag("jet-python-default")
        }

        public object Hcl : TaskTagDescriptor.Stable {
            override val tag: TaskTag = TaskTag("jet-hcl-default")
        }
    }
}
