// Stand-in for Minecraft's client options.
package net.minecraft.client;

public final class Options {
	public boolean hideGui;
}
