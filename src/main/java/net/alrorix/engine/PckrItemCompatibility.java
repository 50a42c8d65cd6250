/*
 * Damages an item stack through whichever hurtAndBreak overload the runtime item class provides,
 * found by reflection. An overload taking InteractionHand is preferred; otherwise one taking
 * EquipmentSlot is used, with the hand converted to a slot. Bad inputs, a missing overload and
 * invocation failures all surface as PckrCompatibilityException.
 */
package net.alrorix.engine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class PckrItemCompatibility {
	private PckrItemCompatibility() {}

	public static void hurtAndBreak(ItemStack stack, int amount, Player player, InteractionHand hand) {
		if (stack == null || player == null || hand == null) {
			throw new PckrCompatibilityException("Item durability inputs must not be null");
		}
		if (amount <= 0) {
			throw new PckrCompatibilityException("Item durability damage must be positive, got " + amount);
		}

		Method operation = findHurtAndBreakMethod(
				stack.getClass(), player.getClass(), InteractionHand.class, EquipmentSlot.class
		);
		// Converts the hand for a slot overload: MAIN_HAND becomes MAINHAND, and any other hand
		// becomes OFFHAND.
		Object context = operation.getParameterTypes()[2].isAssignableFrom(InteractionHand.class)
				? hand
				: hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;

		try {
			operation.invoke(stack, amount, player, context);
		} catch (IllegalAccessException | InvocationTargetException reflectionFailure) {
			// Unwraps the exception thrown inside hurtAndBreak so the message names the real
			// failure.
			Throwable cause = reflectionFailure instanceof InvocationTargetException invocation && invocation.getCause() != null
					? invocation.getCause()
					: reflectionFailure;
			throw new PckrCompatibilityException("Could not damage equipped item: " + cause.getMessage(), cause);
		}
	}

	static Method findHurtAndBreakMethod(
			Class<?> stackClass,
			Class<?> playerClass,
			Class<?> handClass,
			Class<?> slotClass
	) {
		Method slotFallback = null;
		// getMethods also lists public inherited methods. A match needs three parameters: int
		// first, and a second that accepts the player's runtime class.
		for (Method method : stackClass.getMethods()) {
			var parameters = method.getParameterTypes();
			if (!method.getName().equals("hurtAndBreak") || parameters.length != 3 || parameters[0] != int.class
					|| !parameters[1].isAssignableFrom(playerClass)) {
				continue;
			}
			if (parameters[2].isAssignableFrom(handClass)) {
				// The first hand overload wins at once; a slot overload is only remembered, and if
				// several match, the last one seen is used.
				return method;
			}
			if (parameters[2].isAssignableFrom(slotClass)) {
				slotFallback = method;
			}
		}
		if (slotFallback != null) {
			return slotFallback;
		}
		throw new PckrCompatibilityException("No supported item durability adapter exists on " + stackClass.getName());
	}
}
