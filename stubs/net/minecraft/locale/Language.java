// Stand-in for Minecraft's language table: en_us.json of every loaded mod's assets on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public final class Language {
	private static Map<String, String> table;

	private Language() {
	}

	public static synchronized String getOrDefault(String key) {
		if (table == null) {
			table = load();
		}
		return table.getOrDefault(key, key);
	}

	private static Map<String, String> load() {
		Map<String, String> entries = new HashMap<>();
		for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
			try {
				// Only en_us files are read whatever language is selected, unlike Minecraft.
				Enumeration<URL> files = Language.class.getClassLoader()
						.getResources("assets/" + mod.getMetadata().getId() + "/lang/en_us.json");
				while (files.hasMoreElements()) {
					try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
						for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
							entries.put(entry.getKey(), entry.getValue().getAsString());
						}
					}
				}
			} catch (IOException error) {
				throw new IllegalStateException("could not read a language file", error);
			}
		}
		return entries;
	}
}
