/*
 * Exposes TornenixManager.Companion's tornenixScope as a bound mutable property reference, reading
 * and writing that coroutine scope on the companion through the Kotlin property-reference API.
 */
package app.tornenix

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import kotlinx.coroutines.CoroutineScope

internal class TornenixScopePropertyReference(receiver: TornenixManager.Companion) :
    MutablePropertyReference0(receiver) {
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(TornenixManager.Companion::class.java)
    }

    override val name: String
        get() = "tornenixScope"

    /**
     * Descriptor of a no-arg getter returning kotlinx.coroutines.CoroutineScope.
     */
    override fun getSignature(): String {
        return "getTornenixScope()Lkotlinx/coroutines/CoroutineScope;"
    }

    override fun get(): Any? {
        return (receiver as TornenixManager.Companion).tornenixScope
    }

    /**
     * Only a CoroutineScope passes the cast; anything else throws.
     */
    override fun set(value: Any?) {
        (receiver as TornenixManager.Companion).tornenixScope = value as CoroutineScope
    }
}
