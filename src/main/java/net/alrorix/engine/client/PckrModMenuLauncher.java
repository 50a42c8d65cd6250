/*
 * Reports whether a mod has a Mod Menu config screen and opens it, working only by reflection on
 * the object returned by PckrModMenuCompatibility.entrypointFor. Both methods look first in the
 * map from getProvidedConfigScreenFactories and fall back to getModConfigScreenFactory. open then
 * looks for a one-argument factory method returning a Screen, calls it with the parent and shows
 * the result. Every failure yields false, and only open logs one.
 */
package net.alrorix.engine.client;

import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.alrorix.engine.PckrEngineMod;
import net.alrorix.engine.PckrModMenuCompatibility;

/**
 * Launches another mod's Mod Menu configuration screen.
 *
 * Everything goes through reflection, so no Mod Menu class is referenced
 * directly.
 */
final class PckrModMenuLauncher {
    private PckrModMenuLauncher() {
    }

    static boolean hasConfigScreen(String modId) {
        Object entrypoint = PckrModMenuCompatibility.entrypointFor(modId);
        if (entrypoint == null) {
            return false;
        }
        try {
            // The inner try keeps a failure of the provided-factories lookup from skipping the
            // getModConfigScreenFactory fallback.
            try {
                Method providedMethod = entrypoint.getClass().getMethod("getProvidedConfigScreenFactories");
                providedMethod.setAccessible(true);
                Object provided = providedMethod.invoke(entrypoint);
                // A key that is present decides the answer outright, so a key mapped to null
                // returns false without trying the fallback; open, by contrast, falls back in that
                // case.
                if (provided instanceof Map<?, ?> map && map.containsKey(modId)) {
                    return map.get(modId) != null;
                }
            } catch (Throwable ignored) {
            }

            // A non-null factory counts as a config screen; whether it can actually build one is
            // left to open.
            Method factoryMethod = entrypoint.getClass().getMethod("getModConfigScreenFactory");
            factoryMethod.setAccessible(true);
            Object factory = factoryMethod.invoke(entrypoint);
            return factory != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    static boolean open(Minecraft client, Screen parent, String modId) {
        Object entrypoint = PckrModMenuCompatibility.entrypointFor(modId);
        if (entrypoint == null) {
            return false;
        }

        try {
            Object factory = null;
            try {
                Method providedMethod = entrypoint.getClass().getMethod("getProvidedConfigScreenFactories");
                providedMethod.setAccessible(true);
                Object provided = providedMethod.invoke(entrypoint);
                // A missing key and a null value both leave factory null, which triggers the
                // fallback below.
                if (provided instanceof Map<?, ?> map) {
                    factory = map.get(modId);
                }
            } catch (Throwable ignored) {
                // Fall back to getModConfigScreenFactory below.
            }
            if (factory == null) {
                try {
                    Method factoryMethod = entrypoint.getClass().getMethod("getModConfigScreenFactory");
                    factoryMethod.setAccessible(true);
                    factory = factoryMethod.invoke(entrypoint);
                } catch (Throwable ignored) {
                }
            }
            if (factory == null) {
                return false;
            }

            // The creation method is picked by its shape rather than its name.
            Method createMethod = findFactoryMethod(factory.getClass());
            if (createMethod == null) {
                return false;
            }
            createMethod.setAccessible(true);
            // The parent becomes the single argument, so the config screen can return to it.
            Object result = createMethod.invoke(factory, parent);
            if (!(result instanceof Screen screen)) {
                return false;
            }

            PckrClientCompatibility.openScreen(client, screen);
            return true;
        } catch (Throwable failed) {
            // Only the exception's class name is logged, not its message or stack trace.
            PckrEngineMod.LOGGER.warn(
                    "PCKR Engine: could not open Mod Menu config screen for '{}' ({})",
                    modId,
                    failed.getClass().getSimpleName());
            return false;
        }
    }

    /**
     * Scans public methods, inherited ones included, and returns the first that has exactly one
     * parameter and returns Screen or a subclass; synthetic and bridge methods are skipped.
     */
    private static Method findFactoryMethod(Class<?> factoryClass) {
        for (Method candidate : factoryClass.getMethods()) {
            if (candidate.isSynthetic() || candidate.isBridge()) {
                continue;
            }
            Class<?>[] parameters = candidate.getParameterTypes();
            if (parameters.length != 1 || !Screen.class.isAssignableFrom(candidate.getReturnType())) {
                continue;
            }
            // Accepts a parameter that is Screen, a supertype such as Object, or a subtype.
            if (parameters[0].isAssignableFrom(Screen.class) || Screen.class.isAssignableFrom(parameters[0])) {
                return candidate;
            }
        }
        return null;
    }
}
