// Stand-in for Minecraft's Attributes and AttributeInstance (written from this project's callers; not the real classes).
package net.minecraft.world.entity.ai.attributes

class Attribute(val id: String)

object Attributes {
    @JvmField
    val FOLLOW_RANGE = Attribute("follow_range")
}

class AttributeInstance(val attribute: Attribute, var baseValue: Double) {
    fun getValue(): Double = baseValue
}
