// Stand-in for Minecraft's pack repository: the vanilla pack and every folder under datapacks/ of the game directory.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

public final class PackRepository {
	private final Path datapacks;

	public PackRepository(Path datapacks) {
		this.datapacks = datapacks;
	}

	public Collection<String> getSelectedIds() {
		List<String> ids = new ArrayList<>(List.of("vanilla"));
		if (Files.isDirectory(datapacks)) {
			try (Stream<Path> packs = Files.list(datapacks)) {
				// Every folder counts as selected; Minecraft lists only enabled packs.
				packs.filter(Files::isDirectory).map(pack -> "file/" + pack.getFileName()).sorted().forEach(ids::add);
			} catch (IOException error) {
				throw new IllegalStateException("could not list data packs", error);
			}
		}
		return ids;
	}

	/** The folder of a "file/NAME" pack; the vanilla pack has none. */
	public Path folderOf(String id) {
		return id.startsWith("file/") ? datapacks.resolve(id.substring("file/".length())) : null;
	}
}
