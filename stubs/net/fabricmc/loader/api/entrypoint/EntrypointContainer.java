// Stand-in for the Fabric loader's entrypoint container: an entrypoint instance and the mod that declared it.
package net.fabricmc.loader.api.entrypoint;

import java.util.function.Supplier;

import net.fabricmc.loader.api.ModContainer;

public final class EntrypointContainer<T> {
	private final ModContainer provider;
	private final Supplier<T> factory;
	private T entrypoint;

	public EntrypointContainer(ModContainer provider, Supplier<T> factory) {
		this.provider = provider;
		this.factory = factory;
	}

	/** Created on first use, as the loader does; a class that cannot be loaded or built throws here. */
	public synchronized T getEntrypoint() {
		if (entrypoint == null) {
			entrypoint = factory.get();
		}
		return entrypoint;
	}

	public ModContainer getProvider() {
		return provider;
	}
}
