// Stand-in for kotlinx-coroutines' checked flow collector, internal there.
package flows

import kotlin.coroutines.CoroutineContext

class CheckedCollector(@JvmField val collectContext: CoroutineContext)
