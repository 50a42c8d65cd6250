package net.alrorix.engine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class PckrPlayerCompatibility {
    private PckrPlayerCompatibility() {
    }

    /**
     * Returns a player's explicit respawn point when it belongs to the requested level.
     *
     * @param player the server player whose persisted respawn state is inspected
     * @param dimension the dimension key to match against the player's respawn record
     * @return the saved respawn position, or {@code null} when no matching record exists
     * @throws PckrCompatibilityException when the bound Minecraft release omits supported respawn APIs
     */
    public static BlockPos respawnPositionIn(ServerPlayer player, ResourceKey<Level> dimension) {
        // Null inputs throw rather than return null, keeping null to mean "no matching respawn
        // record".
        if (player == null || dimension == null) {
            throw new PckrCompatibilityException("Respawn-position inputs must not be null");
        }
        Object position = readRespawnPosition(player, dimension);
        // A null position passes through; any other non-BlockPos result means the adapter chain
        // points at an unexpected API.
        if (position != null && !(position instanceof BlockPos)) {
            throw new PckrCompatibilityException("Respawn adapter returned an invalid position type: "
                    + position.getClass().getName());
        }
        return (BlockPos) position;
    }

    /**
     * Safely retrieves the shared world spawn position across Minecraft versions.
     *
     * <p>It first navigates the respawn data record chain
     * {@code getRespawnData().pos()}, then falls back to
     * {@code getSharedSpawnPos()}. Uses reflection to bridge the API gap.
     *
     * @param level the world level to query
     * @return the spawn position, or {@link BlockPos#ZERO} if the level is null or no position can be read
     */
    public static BlockPos sharedSpawnPos(Level level) {
        // Never throws: a null level, missing methods or any reflection failure all end in
        // BlockPos.ZERO.
        if (level == null) {
            return BlockPos.ZERO;
        }
        try {
            // Newer API: level.getRespawnData().pos()
            Method respawnDataMethod = findNoArgMethod(level.getClass(), "getRespawnData");
            if (respawnDataMethod != null) {
                Object respawnData = invoke(level, respawnDataMethod);
                if (respawnData != null) {
                    // Navigate to the pos() method on the RespawnData object
                    Method posMethod = findNoArgMethod(respawnData.getClass(), "pos");
                    if (posMethod != null) {
                        Object pos = invoke(respawnData, posMethod);
                        if (pos instanceof BlockPos) {
                            return (BlockPos) pos;
                        }
                    }
                }
            }
            // Fallback for the older getSharedSpawnPos() API
            Method legacyMethod = findNoArgMethod(level.getClass(), "getSharedSpawnPos");
            if (legacyMethod != null) {
                Object result = invoke(level, legacyMethod);
                if (result instanceof BlockPos) {
                    return (BlockPos) result;
                }
            }
        } catch (Throwable ignored) {
            // Reflection failed; fall back to the origin
        }
        return BlockPos.ZERO;
    }

    /**
     * Handles both a config holding a nested respawnData record and a config that is the record
     * itself; returns null when the stored dimension differs.
     */
    static Object readRespawnPosition(Object player, Object requestedDimension) {
        Object config = invokeRequiredNoArg(player, "getRespawnConfig");
        if (config == null) {
            return null;
        }
        Method nestedAccessor = findNoArgMethod(config.getClass(), "respawnData");
        // Without a respawnData accessor the config object is read directly for dimension and pos.
        Object respawnData = nestedAccessor == null ? config : invoke(config, nestedAccessor);
        if (respawnData == null) {
            return null;
        }
        Object actualDimension = invokeRequiredNoArg(respawnData, "dimension");
        // Equality on the dimension keys, so a respawn set in another dimension yields null rather
        // than a position.
        return requestedDimension.equals(actualDimension) ? invokeRequiredNoArg(respawnData, "pos") : null;
    }

    /**
     * Unlike findNoArgMethod, a missing method here is a hard compatibility failure, not a null
     * result.
     */
    private static Object invokeRequiredNoArg(Object owner, String methodName) {
        Method method = findNoArgMethod(owner.getClass(), methodName);
        if (method == null) {
            throw new PckrCompatibilityException("No supported player adapter method "
                    + methodName + " exists on " + owner.getClass().getName());
        }
        return invoke(owner, method);
    }

    private static Method findNoArgMethod(Class<?> owner, String methodName) {
        try {
            return owner.getMethod(methodName);
        } catch (NoSuchMethodException missingMethod) {
            return null;
        }
    }

    /**
     * Reflection failures are rethrown as compatibility exceptions with the underlying cause
     * attached.
     */
    private static Object invoke(Object owner, Method method) {
        try {
            return method.invoke(owner);
        } catch (IllegalAccessException | InvocationTargetException reflectionFailure) {
            Throwable cause = reflectionFailure instanceof InvocationTargetException invocation
                    && invocation.getCause() != null ? invocation.getCause() : reflectionFailure;
            throw new PckrCompatibilityException("Could not read player compatibility state through "
                    + method.getName() + ": " + cause.getMessage(), cause);
        }
    }
}
