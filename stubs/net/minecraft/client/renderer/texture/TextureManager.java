// Stand-in for Minecraft's texture manager: textures by identifier.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public final class TextureManager {
	private final Map<Identifier, AbstractTexture> textures = new ConcurrentHashMap<>();

	public void register(Identifier id, AbstractTexture texture) {
		// Unlike Minecraft, replaced textures stay unclosed.
		textures.put(id, texture);
	}
}
