// Stand-in for the UI runtime's snapshot system: state whose reads are recorded by kind of reader, apply observers, and the state observer.
package snapshots

import android.os.Handler
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import wrappers.SetView

fun interface Tracked {
    fun readIn(kind: Int): Boolean
}

object Snapshot {
    @JvmField val applyObservers = CopyOnWriteArrayList<(Any?, Any?) -> Any?>()
    private val reader = ThreadLocal<Pair<Int, (Any) -> Unit>?>()

    fun observeReads(kind: Int, onRead: (Any) -> Unit, block: () -> Unit) {
        val outer = reader.get()
        reader.set(kind to onRead)
        try {
            block()
        } finally {
            reader.set(outer)
        }
    }

    internal fun read(state: Any): Int {
        val (kind, onRead) = reader.get() ?: return 0
        onRead(state)
        return kind
    }

    fun applied(changed: Set<Any?>) = SetView(changed).let { set -> applyObservers.forEach { it(set, null) } }
}

class State<T>(private var value: T) : Tracked {
    @Volatile private var readers = 0

    override fun readIn(kind: Int) = readers and kind != 0

    fun getValue(): T {
        readers = readers or Snapshot.read(this)
        return value
    }

    /**
     * Each write that changes the value notifies the apply observers at once with a one-element
     * set, whereas the runtime batches writes and notifies only when a snapshot is applied or
     * global apply notifications are sent.
     */
    fun setValue(newValue: T) {
        if (newValue == value) return
        value = newValue
        Snapshot.applied(setOf(this))
    }
}

class StateObserver(@JvmField val executor: Handler) {
    @JvmField val pending = AtomicReference<Any?>(null)
    private val reads = HashMap<Any, Pair<MutableSet<Any>, (Any) -> Unit>>()
    private val changedScopes = LinkedHashSet<Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> observeReads(scope: T, onChanged: (T) -> Unit, block: () -> Unit) {
        val read = HashSet<Any>()
        synchronized(reads) { reads[scope] = read to onChanged as (Any) -> Unit }
        Snapshot.observeReads(2, { read.add(it) }, block)
    }

    fun sendNotifications() {
        val scopes = synchronized(reads) { changedScopes.toList().also { changedScopes.clear() } }
        scopes.forEach { scope -> synchronized(reads) { reads[scope] }?.second?.invoke(scope) }
    }

    companion object {
        fun drainChanges(observer: StateObserver): Boolean {
            var found = false
            while (true) {
                val sets = when (val pending = observer.pending.getAndSet(null)) {
                    null -> return found
                    is Set<*> -> listOf(pending)
                    else -> pending as List<*>
                }
                synchronized(observer.reads) {
                    for ((scope, entry) in observer.reads) {
                        if (sets.any { set -> (set as Set<*>).any { it in entry.first } }) {
                            observer.changedScopes.add(scope)
                            found = true
                        }
                    }
                }
            }
        }
    }
}
