// Stand-in for the UI runtime's scrollable node and its scroll task.
package scroll

import kotlinx.coroutines.CoroutineScope

class ScrollNode(private val scope: CoroutineScope) {
    @JvmField var position = 0f
    fun scope() = scope
}

class ScrollTask(private val node: ScrollNode, private val from: Float, private val to: Float, continuation: Any?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        node.position += to - from
    }
}
