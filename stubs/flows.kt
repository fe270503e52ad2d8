// Stand-in for kotlinx-coroutines' checked flow collector and the context it collects in.
package flows

import coroutines.ContextElement

class ElementContext(vararg elements: ContextElement) {
    private val byKey = elements.associateBy { it.getKey() }
    fun elementFor(key: Any) = byKey[key]
}

class CheckedCollector(@JvmField val collectContext: ElementContext)
