/*
 * Immutable screen data built from the registry: ids of recognized mods split into server and
 * client lists, plus loaded mods with no registered counterpart.
 */
package net.alrorix.engine;

import java.util.ArrayList;
import java.util.List;

public record PckrEngineScreenModel(
		List<String> serverModIds,
		List<String> clientModIds,
		List<String> unrecognizedModIds
) {
	/**
	 * List.copyOf takes copies, so later changes to the inputs do not affect the model; it throws
	 * on null lists or null elements.
	 */
	public PckrEngineScreenModel {
		serverModIds = List.copyOf(serverModIds);
		clientModIds = List.copyOf(clientModIds);
		unrecognizedModIds = List.copyOf(unrecognizedModIds);
	}

	public static PckrEngineScreenModel from(PckrEngineRegistry registry) {
		List<String> server = new ArrayList<>();
		List<String> client = new ArrayList<>();

		for (PckrManagedMod mod : registry.recognizedMods()) {
			// A BOTH mod is listed under both server and client.
			if (mod.side() == PckrModSide.SERVER || mod.side() == PckrModSide.BOTH) {
				server.add(mod.id());
			}
			if (mod.side() == PckrModSide.CLIENT || mod.side() == PckrModSide.BOTH) {
				client.add(mod.id());
			}
		}

		List<String> unrecognized = new ArrayList<>();
		// Unrecognized ids keep the order in which the mods were observed as loaded.
		for (String loadedModId : registry.loadedMods().keySet()) {
			if (!registry.recognizes(loadedModId)) {
				unrecognized.add(loadedModId);
			}
		}

		return new PckrEngineScreenModel(server, client, unrecognized);
	}
}
