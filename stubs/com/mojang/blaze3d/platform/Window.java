// Stand-in for Minecraft's window: a fixed GUI-scaled size.
package com.mojang.blaze3d.platform;

/**
 * The size never changes, while the game's window rescales on resize or on a change of GUI scale.
 */
public record Window(int getGuiScaledWidth, int getGuiScaledHeight) {
}
