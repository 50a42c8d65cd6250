// Stand-in for Minecraft's registry-aware ops; only the lookup type that resource conditions receive.
package net.minecraft.resources;

public final class RegistryOps {
	private RegistryOps() {
	}

	public interface RegistryInfoLookup {
	}
}
