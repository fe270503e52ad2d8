// Stand-in for the UI runtime's LiveData adapter: a state that follows a LiveData while it is composed.
package livedata

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import composition.ComposeContextImpl
import composition.RuntimeHelpers
import snapshots.State

object LiveDataStates {
    @Suppress("UNCHECKED_CAST")
    fun <T> observe(liveData: LiveData<T>, composer: ComposeContextImpl, changed: Int): State<T?> {
        val state = composer.rememberedValue() as? State<T?> ?: State(liveData.value).also(composer::updateRememberedValue)
        RuntimeHelpers.keyedEffect(liveData, {
            val observer = Observer<T> { state.setValue(it) }
            liveData.observeForever(observer)
            return@keyedEffect { liveData.removeObserver(observer) }
        }, composer)
        return state
    }
}
