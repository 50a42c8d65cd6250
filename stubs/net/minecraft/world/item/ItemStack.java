// Stand-in for Minecraft's item stack: an item with a damage value that breaks at its maximum damage.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public final class ItemStack {
	private final Identifier item;
	private final int maxDamage;
	private int count;
	private int damage;

	public ItemStack(Identifier item, int count, int maxDamage) {
		this.item = item;
		this.count = count;
		this.maxDamage = maxDamage;
	}

	public boolean isEmpty() {
		return count <= 0;
	}

	public int getDamageValue() {
		return damage;
	}

	/** Damages a damageable stack held in the entity's slot; it breaks (one item is used up) at its maximum damage. */
	public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
		if (maxDamage <= 0 || amount <= 0) {
			return;
		}
		// No Unbreaking or creative-mode check, unlike Minecraft.
		damage += amount;
		if (damage >= maxDamage) {
			count--;
			damage = 0;
		}
	}

	@Override
	public String toString() {
		return count + " " + item;
	}
}
