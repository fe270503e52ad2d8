// Stand-in for the UI runtime's visibility transition and kotlinx-coroutines' scoped coroutine, as ComposeBlock names them.
package app.ui

import jobs.TaskJob

enum class TransitionPhase { PreEnter, Visible, PostExit }

class Transition {
    @JvmField var active = false
}

class VisibilityScope {
    @JvmField val transition = Transition()
}

class ScopedTask(parent: TaskJob?) : TaskJob(parent)
