/*
 * The first read of provider runs load, and the default synchronized lazy lets concurrent first
 * readers share one instance. If load throws, nothing is cached, so the next read tries again.
 */
package evrelia.mods.configurablezombieai.configui

/**
 * Reads the provider class name from a packaged resource and instantiates that provider.
 */
object ConfigUiProviderLoader {
    private const val PROVIDER_RESOURCE = "META-INF/configurablezombieai/config-ui-provider"

    val provider: ConfigUiProvider by lazy(::load)

    private fun load(): ConfigUiProvider {
        val classLoader = ConfigUiProvider::class.java.classLoader
        // A missing resource, or one holding only whitespace, ends in IllegalStateException.
        val providerClassName = classLoader.getResourceAsStream(PROVIDER_RESOURCE)
            ?.bufferedReader()
            ?.use { it.readText().trim() }
            ?.takeIf { it.isNotEmpty() }
            ?: error("No Configurable Zombie AI config UI provider is packaged for this target.")
        // Passing true runs the class's static initializers now. The subtype check then reports a
        // wrong class as IllegalArgumentException before any instance exists.
        val providerClass = Class.forName(providerClassName, true, classLoader)
        require(ConfigUiProvider::class.java.isAssignableFrom(providerClass)) {
            "Configured config UI provider $providerClassName does not implement ${ConfigUiProvider::class.java.name}."
        }
        return providerClass.getDeclaredConstructor().newInstance() as ConfigUiProvider
    }
}
