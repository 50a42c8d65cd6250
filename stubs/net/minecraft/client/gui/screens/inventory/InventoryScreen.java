// Stand-in for Minecraft's inventory screen; only the entity preview it offers to other screens.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

public final class InventoryScreen {
	private InventoryScreen() {
	}

	public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1,
			int scale, float yOffset, float mouseX, float mouseY, LivingEntity entity) {
		// Records only the name and box; Minecraft draws the entity's model.
		graphics.entity(entity.getName().getString(), x0, y0, x1, y1);
	}
}
