// Stand-in for the host loader's Mixin service (written for this project's stand-in game; not the real class).
package standin.mixin

import java.io.IOException
import java.io.InputStream
import java.net.URL
import org.objectweb.asm.ClassReader
import org.objectweb.asm.tree.ClassNode
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual
import org.spongepowered.asm.launch.platform.container.IContainerHandle
import org.spongepowered.asm.logging.ILogger
import org.spongepowered.asm.logging.LoggerAdapterConsole
import org.spongepowered.asm.mixin.transformer.IMixinTransformer
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory
import org.spongepowered.asm.service.IClassBytecodeProvider
import org.spongepowered.asm.service.IClassProvider
import org.spongepowered.asm.service.IClassTracker
import org.spongepowered.asm.service.IMixinAuditTrail
import org.spongepowered.asm.service.ITransformerProvider
import org.spongepowered.asm.service.MixinServiceAbstract

/**
 * Mixin's view of the stand-in game: class bytes come from the class path, classes from the current
 * game class loader ([gameLoader]).
 */
class StandinMixinService : MixinServiceAbstract(), IClassProvider, IClassBytecodeProvider {
    override fun getName(): String = "Stand-in game"
    override fun isValid(): Boolean = true
    override fun getClassProvider(): IClassProvider = this
    override fun getBytecodeProvider(): IClassBytecodeProvider = this
    override fun getTransformerProvider(): ITransformerProvider? = null
    override fun getClassTracker(): IClassTracker? = null
    override fun getAuditTrail(): IMixinAuditTrail? = null
    override fun getPlatformAgents(): Collection<String> = emptyList()
    override fun getPrimaryContainer(): IContainerHandle = ContainerHandleVirtual(name)
    override fun getResourceAsStream(name: String): InputStream? = resources.getResourceAsStream(name)
    override fun createLogger(name: String): ILogger = LoggerAdapterConsole(name)

    override fun getClassPath(): Array<URL> = emptyArray()
    override fun findClass(name: String): Class<*> = findClass(name, true)
    override fun findClass(name: String, initialize: Boolean): Class<*> = Class.forName(name, initialize, gameLoader ?: resources)
    override fun findAgentClass(name: String, initialize: Boolean): Class<*> = Class.forName(name, initialize, resources)

    override fun getClassNode(name: String): ClassNode = getClassNode(name, true)
    override fun getClassNode(name: String, runTransformers: Boolean): ClassNode = getClassNode(name, runTransformers, 0)
    /**
     * The runTransformers argument is ignored here: the node is always read from the untransformed
     * bytes on the class path, whereas Mixin's bytecode provider interface uses that flag to ask
     * for transformed bytecode.
     */
    override fun getClassNode(name: String, runTransformers: Boolean, readerFlags: Int): ClassNode {
        val bytes = classBytes(name.replace('/', '.')) ?: throw ClassNotFoundException(name)
        return ClassNode().also { ClassReader(bytes).accept(it, readerFlags) }
    }

    /** The transformer made through Mixin's internal factory, which Mixin offers to this service. */
    fun createTransformer(): IMixinTransformer = getInternal(IMixinTransformerFactory::class.java).createTransformer()

    companion object {
        private val resources: ClassLoader = StandinMixinService::class.java.classLoader

        /** The class loader of the running game instance. */
        @JvmStatic
        @Volatile
        var gameLoader: ClassLoader? = null

        @JvmStatic
        @Throws(IOException::class)
        fun classBytes(name: String): ByteArray? =
            resources.getResourceAsStream(name.replace('.', '/') + ".class")?.use { it.readBytes() }
    }
}
