// Stand-in for Minecraft's client: the singleton holding the font, options, window, local player,
// level, current screen, integrated server and textures. Tasks run at once on the calling thread.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.MinecraftServer;

public class Minecraft {
	private static Minecraft instance;

	public final Font font = new Font();
	public final Options options = new Options();
	public LocalPlayer player;
	public ClientLevel level;
	public Screen screen;
	private final Window window;
	private final TextureManager textureManager = new TextureManager();
	private MinecraftServer singleplayerServer;
	private ServerData currentServer;

	public Minecraft(Window window) {
		this.window = window;
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public Window getWindow() {
		return window;
	}

	/**
	 * Null only clears the screen here; the real client then opens the title screen when no level
	 * is loaded.
	 */
	public void setScreen(Screen screen) {
		this.screen = screen;
		if (screen != null) {
			screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
		}
	}

	public void setScreenAndShow(Screen screen) {
		setScreen(screen);
	}

	/** The remote server played on, or null in singleplayer. */
	public ServerData getCurrentServer() {
		return currentServer;
	}

	public void setCurrentServer(ServerData currentServer) {
		this.currentServer = currentServer;
	}

	public MinecraftServer getSingleplayerServer() {
		return singleplayerServer;
	}

	public void setSingleplayerServer(MinecraftServer singleplayerServer) {
		this.singleplayerServer = singleplayerServer;
	}

	public TextureManager getTextureManager() {
		return textureManager;
	}

	public void execute(Runnable task) {
		task.run();
	}
}
