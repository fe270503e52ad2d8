// Stand-in for the UI runtime's scrollable node and its scroll task.
package scroll

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.yield

class ScrollNode(private val scope: CoroutineScope) {
    @JvmField var position = 0f
    fun scope() = scope
}

/** Scrolls node by the way from from to to. */
class ScrollTask(private val node: ScrollNode, private val from: Float, private val to: Float, continuation: Any?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        yield()
        node.position += to - from
    }
}
