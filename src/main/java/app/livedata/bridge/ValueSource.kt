package app.livedata.bridge

import androidx.lifecycle.LiveData

/**
 * Where a producer writes values: the current value, a LiveData to follow, or a new value.
 */
interface ValueSource<T> {
    fun getValue(): T?

    suspend fun observeSource(source: LiveData<T>)

    suspend fun emitValue(value: T)
}
