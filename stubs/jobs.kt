// Stand-in for kotlinx-coroutines' jobs as context elements.
package jobs

import coroutines.ContextElement

object JobKeys {
    val jobKey: Any get() = this
}

open class TaskJob(private val parent: TaskJob?) : ContextElement {
    override fun getKey() = JobKeys.jobKey
    fun getParent() = parent
}
