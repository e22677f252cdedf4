/*
 * Exposes TornenixManager.Companion's handler as a bound mutable property reference, so the
 * property can be read and written through the Kotlin property-reference API.
 */
package app.tornenix

import android.os.Handler
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class HandlerPropertyReference(receiver: TornenixManager.Companion) : MutablePropertyReference0(receiver) {
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(TornenixManager.Companion::class.java)
    }

    override val name: String
        get() = "handler"

    /**
     * JVM getter descriptor: a no-arg getHandler returning android.os.Handler.
     */
    override fun getSignature(): String {
        return "getHandler()Landroid/os/Handler;"
    }

    override fun get(): Any? {
        return (receiver as TornenixManager.Companion).handler
    }

    /**
     * Only a Handler is accepted; any other value fails the cast with an exception.
     */
    override fun set(value: Any?) {
        (receiver as TornenixManager.Companion).handler = value as Handler
    }
}
