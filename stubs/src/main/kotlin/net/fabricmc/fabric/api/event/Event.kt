// Stand-in for Fabric API's Event (written from this project's callers; not the real class).
package net.fabricmc.fabric.api.event

/** Listeners registered in order; [invoker] calls all of them. */
class Event<T>(private val makeInvoker: (List<T>) -> T) {
    private val listeners = ArrayList<T>()

    fun register(listener: T) {
        listeners.add(listener)
    }

    fun invoker(): T = makeInvoker(listeners.toList())
}
