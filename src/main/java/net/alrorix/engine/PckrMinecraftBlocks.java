package net.alrorix.engine;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** Stable, checked access to Minecraft-owned block identifiers. */
public final class PckrMinecraftBlocks {
    private PckrMinecraftBlocks() {
    }

    /**
     * Resolves a Minecraft block identifier on the current supported release.
     *
     * @param identifier an exact block identifier such as {@code minecraft:air}
     * @return the registered block
     * @throws PckrCompatibilityException when the identifier is malformed or absent at runtime
     */
    public static Block require(String identifier) {
        Identifier id;
        try {
            // A null identifier's NullPointerException is caught below too, so every bad input
            // surfaces as the same compatibility exception.
            id = Identifier.parse(Objects.requireNonNull(identifier, "identifier"));
        } catch (RuntimeException malformed) {
            throw new PckrCompatibilityException("Invalid Minecraft block identifier: " + identifier);
        }
        // Uses getOptional so a well-formed but unregistered id is reported with the running
        // release, not as a default block.
        return BuiltInRegistries.BLOCK.getOptional(id)
                .orElseThrow(() -> new PckrCompatibilityException(
                        "Minecraft block '" + id + "' is unavailable on " + PckrCompatibilityMode.runtimeRelease()));
    }

    /**
     * Reports whether a block is one of the supplied registered Minecraft blocks.
     *
     * @param block the block being classified
     * @param identifiers stable identifiers such as {@code minecraft:oak_leaves}
     * @return true when the block matches one of the identifiers, checked in order
     * @throws PckrCompatibilityException when an identifier checked before a match is malformed or absent
     */
    public static boolean isAny(Block block, String... identifiers) {
        Objects.requireNonNull(block, "block");
        Objects.requireNonNull(identifiers, "identifiers");
        // Identifiers are resolved lazily and in order: a bad identifier after the match is never
        // checked and does not throw.
        for (String identifier : identifiers) {
            if (block == require(identifier)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves a registered block to its stable Minecraft identifier string.
     *
     * @param block any non-null Minecraft block
     * @return the registry key as a string (for example {@code minecraft:stone})
     */
    public static String identifierOf(Block block) {
        Objects.requireNonNull(block, "block");
        // Blocks not in the registry can make getKey give an unexpected result; only registered
        // blocks are meant here.
        return BuiltInRegistries.BLOCK.getKey(block).toString();
    }
}
