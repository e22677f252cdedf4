/*
 * Exposes TornenixManager.Companion's handlerThread as a bound mutable property reference; its
 * owner, name and JVM signature identify the property, and get and set read and write it on the
 * companion.
 */
package app.tornenix

import android.os.HandlerThread
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class HandlerThreadPropertyReference(receiver: TornenixManager.Companion) :
    MutablePropertyReference0(receiver) {
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(TornenixManager.Companion::class.java)
    }

    override val name: String
        get() = "handlerThread"

    /**
     * Descriptor of a no-arg getter returning android.os.HandlerThread.
     */
    override fun getSignature(): String {
        return "getHandlerThread()Landroid/os/HandlerThread;"
    }

    override fun get(): Any? {
        return (receiver as TornenixManager.Companion).handlerThread
    }

    /**
     * The value must be a HandlerThread, or the cast throws.
     */
    override fun set(value: Any?) {
        (receiver as TornenixManager.Companion).handlerThread = value as HandlerThread
    }
}
