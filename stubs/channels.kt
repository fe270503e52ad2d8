// Stand-in for the UI runtime's change channel of a snapshot flow; hands on to a kotlinx-coroutines Channel.
package channels

import kotlinx.coroutines.channels.Channel

class ChangeChannel {
    @JvmField val channel = Channel<Set<*>>(Channel.UNLIMITED)

    fun push(set: Set<*>) {
        channel.trySend(set)
    }
}
