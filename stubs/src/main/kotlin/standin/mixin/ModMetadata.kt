// Stand-in for the host loader's mod metadata reader (written for this project's stand-in game; not the real class).
package standin.mixin

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.InputStreamReader

/** What the stand-in loader uses from a mod's `fabric.mod.json`: its id, entry points and mixin configs. */
class ModMetadata(val id: String, private val entrypoints: Map<String, List<Pair<String, String>>>, val mixinConfigs: List<String>) {
    /** (adapter, class name) of each entry point under [key], in file order. */
    fun entrypoints(key: String): List<Pair<String, String>> = entrypoints[key].orEmpty()

    companion object {
        /** Every `fabric.mod.json` on the class path. */
        @JvmStatic
        fun load(loader: ClassLoader): List<ModMetadata> =
            loader.getResources("fabric.mod.json").toList().map { url ->
                InputStreamReader(url.openStream(), Charsets.UTF_8).use { parse(JsonParser().parse(it).asJsonObject) }
            }

        private fun parse(json: JsonObject): ModMetadata {
            val entrypoints = json.getAsJsonObject("entrypoints")?.entrySet().orEmpty().associate { (key, list) ->
                key to list.asJsonArray.map(::entrypoint)
            }
            val mixins = json.getAsJsonArray("mixins")?.map { if (it.isJsonObject) it.asJsonObject["config"].asString else it.asString }
            return ModMetadata(json["id"].asString, entrypoints, mixins.orEmpty())
        }

        private fun entrypoint(element: JsonElement): Pair<String, String> =
            if (element.isJsonObject) {
                val entry = element.asJsonObject
                (entry["adapter"]?.asString ?: "default") to entry["value"].asString
            } else "default" to element.asString
    }
}
