package app.livedata.bridge

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * LiveData that a [LiveDataBridge] feeds: it follows a source LiveData or takes set values once
 * it is ready.
 */
abstract class ValueTarget<T> : MediatorLiveData<T>() {
    abstract fun observeSource(source: LiveData<T>)

    abstract suspend fun awaitReady()
}
