// Stand-in for kotlinx-coroutines' launch with its default arguments.
package screens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object Launcher {
    fun start(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, task: suspend (CoroutineScope) -> Unit, mask: Int) =
        scope.launch(
            if (mask and 1 != 0) EmptyCoroutineContext else context!!,
            if (mask and 2 != 0) CoroutineStart.DEFAULT else start!!,
        ) { task(this) }
}
