// Stand-in for Minecraft's hand equipment slots.
package net.minecraft.world.entity;

/**
 * Minecraft also has the armor slots HEAD, CHEST, LEGS and FEET.
 */
public enum EquipmentSlot {
	MAINHAND,
	OFFHAND
}
