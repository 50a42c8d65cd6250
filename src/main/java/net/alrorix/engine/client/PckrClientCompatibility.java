/*
 * Wraps the client calls the engine UI needs: registering one HUD layer that forwards each frame
 * to PckrHudRenderHandler through a shared render bridge, opening screens, and showing overlay
 * messages to the player.
 */
package net.alrorix.engine.client;

import java.util.Objects;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.alrorix.engine.client.hud.PckrHudRenderHandler;
import net.alrorix.engine.client.render.PckrRenderBridgeImpl;

/**
 * Client-side helpers for HUD registration, opening screens and overlay messages.
 */
public final class PckrClientCompatibility {

	/**
	 * One bridge serves every frame; the HUD callback sets that frame's graphics on it before
	 * rendering.
	 */
	private static final PckrRenderBridgeImpl RENDER_BRIDGE =
			new PckrRenderBridgeImpl();

	private PckrClientCompatibility() {
	}

	public static void registerHud() {
		HudElementRegistry.addLast(
				Identifier.fromNamespaceAndPath("pckr_engine", "hud"),
				(graphics, deltaTracker) -> {
					Minecraft mc = Minecraft.getInstance();
					// Nothing is drawn while the GUI is hidden.
					if (mc.options.hideGui) {
						return;
					}
					int width = mc.getWindow().getGuiScaledWidth();
					int height = mc.getWindow().getGuiScaledHeight();
					// A missing delta tracker gives a partial tick of 0.
					float delta = deltaTracker != null ? deltaTracker.getGameTimeDeltaPartialTick(true) : 0;

					// Inject the current graphics into the persistent bridge
					RENDER_BRIDGE.setGraphics(graphics);

					PckrHudRenderHandler.renderHud(RENDER_BRIDGE, width, height, delta);
				});
	}

	/**
	 * Uses {@link Minecraft#setScreenAndShow(Screen)}.
	 */
	public static void openScreen(Minecraft client, Screen screen) {
		Objects.requireNonNull(client, "client");
		client.setScreenAndShow(screen);
	}

	public static boolean sendOverlayMessage(Minecraft client, Component message) {
		Objects.requireNonNull(client, "client");
		Objects.requireNonNull(message, "message");
		// With no player in the world, nothing is sent and false tells the caller the message was
		// not shown.
		if (client.player == null) {
			return false;
		}
		client.player.sendOverlayMessage(message);
		return true;
	}
}
