// Stand-in for Minecraft's common GUI texts.
package net.minecraft.network.chat;

public final class CommonComponents {
	/**
	 * Literal here; Minecraft's is translatable gui.done.
	 */
	public static final Component GUI_DONE = Component.literal("Done");

	private CommonComponents() {
	}
}
