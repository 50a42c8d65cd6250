/*
 * Reads a TrunkPlacer's base height by reflection. It tries a public getBaseHeight method first
 * and falls back to a declared baseHeight field, so it works with either form of the class.
 * Reflection failures are rethrown as PckrCompatibilityException.
 */
package net.alrorix.engine;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacer;

public final class PckrWorldgenCompatibility {
    private PckrWorldgenCompatibility() {
    }

    public static int trunkBaseHeight(TrunkPlacer placer) {
        Objects.requireNonNull(placer, "placer");
        try {
            try {
                // getMethod finds only public methods, including inherited ones; if none exists,
                // the catch below tries the field.
                Method getter = TrunkPlacer.class.getMethod("getBaseHeight");
                // Any exception thrown by the getter arrives as InvocationTargetException and is
                // wrapped by the outer catch.
                return (Integer) getter.invoke(placer);
            } catch (NoSuchMethodException ignored) {
                Field field = TrunkPlacer.class.getDeclaredField("baseHeight");
                // trySetAccessible returns false, rather than throwing, when access is refused, so
                // that case is reported with its own message.
                if (!field.trySetAccessible()) {
                    throw new PckrCompatibilityException("Minecraft denied access to TrunkPlacer.baseHeight");
                }
                return field.getInt(placer);
            }
        } catch (NoSuchFieldException | IllegalAccessException | InvocationTargetException exception) {
            throw new PckrCompatibilityException("Unable to read the trunk placer base height", exception);
        }
    }
}
