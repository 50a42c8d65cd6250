// Stand-in for the Fabric loader: finds every fabric.mod.json on the classpath, adds the builtin
// minecraft, java and fabricloader containers, and hands out entrypoints and directories.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * A class here; Fabric's FabricLoader is an interface with a static getInstance.
 */
public final class FabricLoader {
	/** Names another game directory; without it the working directory is the game directory. */
	public static final String GAME_DIR_PROPERTY = "pckr.gameDir";
	public static final String MINECRAFT_VERSION = "26.1.2";

	private static FabricLoader instance;

	private final Map<String, ModContainer> mods = new LinkedHashMap<>();
	private final Map<String, List<EntrypointContainer<Object>>> entrypoints = new LinkedHashMap<>();
	/**
	 * Starts as SERVER; the Fabric loader fixes the side at launch and has no setter.
	 */
	private EnvType environment = EnvType.SERVER;

	private FabricLoader() {
		builtin("minecraft", "Minecraft", MINECRAFT_VERSION);
		builtin("java", "Java", System.getProperty("java.specification.version"));
		builtin("fabricloader", "Fabric Loader", "0.18.0");
		try {
			Enumeration<URL> documents = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
			while (documents.hasMoreElements()) {
				load(documents.nextElement());
			}
		} catch (IOException error) {
			throw new IllegalStateException("could not scan the classpath for mods", error);
		}
	}

	public static synchronized FabricLoader getInstance() {
		if (instance == null) {
			instance = new FabricLoader();
		}
		return instance;
	}

	/** Called by the host that plays the game's part, before any entrypoint runs. */
	public void setEnvironmentType(EnvType environment) {
		this.environment = environment;
	}

	public EnvType getEnvironmentType() {
		return environment;
	}

	public Path getGameDir() {
		// Read from a system property; the Fabric loader takes it from the launch.
		return Paths.get(System.getProperty(GAME_DIR_PROPERTY, ".")).toAbsolutePath().normalize();
	}

	public Path getConfigDir() {
		return getGameDir().resolve("config");
	}

	public Collection<ModContainer> getAllMods() {
		return List.copyOf(mods.values());
	}

	public Optional<ModContainer> getModContainer(String id) {
		return Optional.ofNullable(mods.get(id));
	}

	@SuppressWarnings("unchecked")
	public <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type) {
		List<EntrypointContainer<T>> result = new ArrayList<>();
		for (EntrypointContainer<Object> container : entrypoints.getOrDefault(key, List.of())) {
			result.add((EntrypointContainer<T>) (EntrypointContainer<?>) container);
		}
		return result;
	}

	public <T> List<T> getEntrypoints(String key, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (EntrypointContainer<T> container : getEntrypointContainers(key, type)) {
			result.add(type.cast(container.getEntrypoint()));
		}
		return result;
	}

	private void builtin(String id, String name, String version) {
		JsonObject json = new JsonObject();
		json.addProperty("id", id);
		json.addProperty("name", name);
		json.addProperty("version", version);
		mods.put(id, new ModContainer(new ModMetadata(json, "builtin"), null));
	}

	private void load(URL document) throws IOException {
		JsonObject json;
		try (Reader reader = new InputStreamReader(document.openStream(), StandardCharsets.UTF_8)) {
			json = JsonParser.parseReader(reader).getAsJsonObject();
		}
		ModContainer container = new ModContainer(new ModMetadata(json, "fabric"), rootOf(document));
		mods.put(container.getMetadata().getId(), container);
		if (json.get("entrypoints") instanceof JsonObject declared) {
			for (Map.Entry<String, JsonElement> entry : declared.entrySet()) {
				for (JsonElement className : entry.getValue().getAsJsonArray()) {
					// The adapter field is ignored and value must name a class with a no-argument
					// constructor; Fabric's default adapter also takes Class::member references.
					String name = className.isJsonObject() ? className.getAsJsonObject().get("value").getAsString() : className.getAsString();
					entrypoints.computeIfAbsent(entry.getKey(), unused -> new ArrayList<>())
							.add(new EntrypointContainer<>(container, () -> instantiate(name)));
				}
			}
		}
	}

	private static Object instantiate(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException error) {
			throw new IllegalStateException("could not create entrypoint " + className, error);
		}
	}

	private static Path rootOf(URL document) {
		try {
			URI uri = document.toURI();
			if ("jar".equals(uri.getScheme())) {
				try {
					FileSystems.newFileSystem(uri, Map.of());
				} catch (FileSystemAlreadyExistsException ignored) {
					// Another mod in the same jar opened it already.
				}
			}
			return Paths.get(uri).getParent();
		} catch (Exception error) {
			return null;
		}
	}
}
