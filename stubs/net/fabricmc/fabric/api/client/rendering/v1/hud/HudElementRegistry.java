// Stand-in for Fabric API's HUD element registry: elements drawn in order each HUD frame.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.Map;
import java.util.LinkedHashMap;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
	private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

	private HudElementRegistry() {
	}

	public static synchronized void addLast(Identifier id, HudElement element) {
		if (ELEMENTS.putIfAbsent(id, element) != null) {
			throw new IllegalArgumentException("HUD element " + id + " is already registered");
		}
	}

	/** One HUD frame, drawn by the game after the world. */
	public static synchronized void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
		ELEMENTS.values().forEach(element -> element.extractRenderState(graphics, deltaTracker));
	}
}
