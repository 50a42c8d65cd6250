// Stand-in for Minecraft's texture made from an image in memory.
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
	private final String label;
	private final NativeImage image;

	public DynamicTexture(Supplier<String> label, NativeImage image) {
		this.label = label.get();
		this.image = image;
	}

	@Override
	public String toString() {
		return label + " " + image;
	}
}
