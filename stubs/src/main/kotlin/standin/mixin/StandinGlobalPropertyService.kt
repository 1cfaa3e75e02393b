// Stand-in for the host loader's Mixin global properties (written for this project's stand-in game; not the real class).
package standin.mixin

import java.util.concurrent.ConcurrentHashMap
import org.spongepowered.asm.service.IGlobalPropertyService
import org.spongepowered.asm.service.IPropertyKey

class StandinGlobalPropertyService : IGlobalPropertyService {
    private data class Key(val name: String) : IPropertyKey

    private val values = ConcurrentHashMap<IPropertyKey, Any>()

    override fun resolveKey(name: String): IPropertyKey = Key(name)

    @Suppress("UNCHECKED_CAST")
    override fun <T> getProperty(key: IPropertyKey): T = values[key] as T

    override fun setProperty(key: IPropertyKey, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getProperty(key: IPropertyKey, defaultValue: T): T = (values[key] as T?) ?: defaultValue

    override fun getPropertyString(key: IPropertyKey, defaultValue: String): String = values[key]?.toString() ?: defaultValue
}
