// Stand-in for the Fabric loader's common entrypoint type.
package net.fabricmc.api;

public interface ModInitializer {
	void onInitialize();
}
