/*
 * Resolves a texture identifier for a mod's icon and caches one result per mod id. It tries the
 * mod metadata's icon at sizes 16, 32, 64 and 128, then two conventional file locations. A path
 * under assets/ maps straight to a resource identifier; any other file is read into an image and
 * registered as a dynamic texture under a sanitised id. A missing mod, missing icon or any error
 * yields the fallback icon, which is cached as well.
 */
package net.alrorix.engine.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

public final class PckrModIconManager {

    private static final Identifier FALLBACK_ICON = Identifier.parse("pckr_engine:icon.png");
    /**
     * Entries are never removed, so fallbacks are cached too and each id is resolved once.
     */
    private static final Map<String, Identifier> ICON_CACHE = new ConcurrentHashMap<>();

    private PckrModIconManager() {
    }

    public static Identifier getIcon(String modId) {
        // Null or blank ids get the fallback without touching the cache.
        if (modId == null || modId.isBlank()) {
            return FALLBACK_ICON;
        }
        
        return ICON_CACHE.computeIfAbsent(modId, PckrModIconManager::resolveIcon);
    }

    private static Identifier resolveIcon(String modId) {
        try {
            Optional<ModContainer> containerOpt = FabricLoader.getInstance().getModContainer(modId);
            if (containerOpt.isEmpty()) {
                return FALLBACK_ICON;
            }

            ModContainer container = containerOpt.get();
            
            // Get icon path from metadata, trying sizes from smallest to largest
            Optional<String> iconPathOpt = container.getMetadata().getIconPath(16);
            if (iconPathOpt.isEmpty()) {
                iconPathOpt = container.getMetadata().getIconPath(32);
            }
            if (iconPathOpt.isEmpty()) {
                iconPathOpt = container.getMetadata().getIconPath(64);
            }
            if (iconPathOpt.isEmpty()) {
                iconPathOpt = container.getMetadata().getIconPath(128);
            }

            String iconPath = iconPathOpt.orElse(null);
            
            // Fallback: if metadata doesn't report it but "assets/<modId>/icon.png" or "icon.png" exists
            if (iconPath == null) {
                // The assets location is tried before a bare icon.png at the container root.
                if (container.findPath("assets/" + modId + "/icon.png").isPresent()) {
                    iconPath = "assets/" + modId + "/icon.png";
                } else if (container.findPath("icon.png").isPresent()) {
                    iconPath = "icon.png";
                }
            }

            if (iconPath == null) {
                return FALLBACK_ICON;
            }

            // If it's directly mapped to Minecraft's resource managers via assets prefix
            if (iconPath.startsWith("assets/")) {
                // Parse "assets/<namespace>/<path>"
                String sub = iconPath.substring("assets/".length());
                // "assets/foo/textures/icon.png" becomes "foo:textures/icon.png"; with no slash,
                // or one at index 0, it falls through to reading the file.
                int slash = sub.indexOf('/');
                if (slash > 0) {
                    String namespace = sub.substring(0, slash);
                    String path = sub.substring(slash + 1);
                    return Identifier.parse(namespace + ":" + path);
                }
            }

            // Otherwise read the file from the mod container and register a DynamicTexture to the TextureManager.
            Optional<Path> pathOpt = container.findPath(iconPath);
            if (pathOpt.isPresent()) {
                try (InputStream stream = Files.newInputStream(pathOpt.get())) {
                    // The stream is closed by try-with-resources once the image has been read into
                    // memory.
                    NativeImage image = NativeImage.read(stream);
                    
                    // DynamicTexture takes either a Supplier<String> name and the image, or only the image;
                    // reflection picks whichever constructor exists.
                    DynamicTexture texture;
                    try {
                        // Try constructor with Supplier<String> first
                        Constructor<?> ctor = DynamicTexture.class.getConstructor(Supplier.class, NativeImage.class);
                        Supplier<String> nameSupplier = () -> "pckr_icon_" + modId;
                        texture = (DynamicTexture) ctor.newInstance(nameSupplier, image);
                    } catch (NoSuchMethodException e) {
                        // Fall back to the image-only constructor
                        Constructor<?> ctor = DynamicTexture.class.getConstructor(NativeImage.class);
                        texture = (DynamicTexture) ctor.newInstance(image);
                    }

                    // The id is lowercased and every character outside a-z, 0-9, '_', '.' and '-'
                    // becomes '_', so "My Mod!" registers as "pckr_engine:dyn_icon_my_mod_".
                    Identifier dynId = Identifier.parse("pckr_engine:dyn_icon_" + modId.toLowerCase().replaceAll("[^a-z0-9_.-]", "_"));
                    Minecraft.getInstance().getTextureManager().register(dynId, texture);
                    return dynId;
                }
            }
        } catch (Throwable ignored) {
        }

        // Reached on any thrown error, including I/O, image decoding and reflection failures, as
        // well as when the path isn't found.
        return FALLBACK_ICON;
    }
}
