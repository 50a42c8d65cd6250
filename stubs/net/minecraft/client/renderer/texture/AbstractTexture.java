// Stand-in for Minecraft's texture.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
}
