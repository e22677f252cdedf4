package app.livedata.bridge

import androidx.lifecycle.LiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Forwards [ValueSource] calls to a [ValueTarget], running them on the given context
 * combined with the immediate main dispatcher.
 */
public class LiveDataBridge<T: Any?>(
    var target: ValueTarget<T>,
    context: CoroutineContext
) : ValueSource<T> {

    private val context = context + Dispatchers.Main.immediate

    override fun getValue(): T? = target.value

    override suspend fun observeSource(source: LiveData<T>) = withContext(context) {
        target.observeSource(source)
    }

    override suspend fun emitValue(value: T): Unit = withContext(context) {
        target.awaitReady()
        target.setValue(value)
    }
}
