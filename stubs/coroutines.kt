// Stand-in for Kotlin's coroutine context elements and continuations.
package coroutines

import kotlin.coroutines.Continuation

fun interface ContextElement {
    fun getKey(): Any
}

class Resumable(private val continuation: Continuation<Unit>) {
    fun resume(value: Unit) = continuation.resumeWith(Result.success(value))
}
