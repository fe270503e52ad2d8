package tasks

import snapshots.StateObserver

/** A task picked by caseIndex, like ComposeBlock; case 15 sends the StateObserver's pending notifications. */
class IndexedTask(@JvmField val caseIndex: Int, @JvmField val captured: Any?) : Runnable {
    override fun run() {
        (captured as StateObserver).sendNotifications()
    }
}
