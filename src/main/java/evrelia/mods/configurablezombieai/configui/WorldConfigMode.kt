/*
 * Each mode carries a display title and an editsLiveWorld flag, and only LIVE_WORLD sets that flag
 * true.
 */
package evrelia.mods.configurablezombieai.configui

enum class WorldConfigMode(val title: String, val editsLiveWorld: Boolean) {
    LIVE_WORLD("Configurable Zombie AI — Current World", true),
    DEFAULT_PRESET("CZAI Default Zombie AI Preset", false),
    NEW_PRESET("CZAI New Preset Editor", false),
    EXISTING_PRESET("CZAI Edit Existing Preset", false),
}
