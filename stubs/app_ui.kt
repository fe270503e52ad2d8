// Stand-in for the UI runtime's visibility transition and kotlinx-coroutines' scoped coroutine, as ComposeBlock names them.
package app.ui

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.InternalCoroutinesApi

enum class TransitionPhase { PreEnter, Visible, PostExit }

class Transition {
    @JvmField var active = false
}

class VisibilityScope {
    @JvmField val transition = Transition()
}

@OptIn(InternalCoroutinesApi::class)
class ScopedTask(context: CoroutineContext) : AbstractCoroutine<Unit>(context, true, true)
