/*
 * Fabric resource condition, identified as pckr_engine:mod_enabled, that reads a "mod_id" string
 * from resource JSON and passes only while PckrEngine reports that mod as enabled. The type must
 * be registered before resources that use it are loaded.
 */
package net.alrorix.engine.resource;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.Objects;

import net.fabricmc.fabric.api.resource.conditions.v1.ResourceCondition;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditionType;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.alrorix.engine.PckrEngine;

import org.jetbrains.annotations.Nullable;

/**
 * Resource condition that evaluates the PCKR mod enabled/disabled state.
 */
public record PckrModEnabledResourceCondition(String modId) implements ResourceCondition {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("pckr_engine", "mod_enabled");
    /**
     * Decoding goes through the record constructor, so a blank id fails when the resource is read.
     */
    public static final MapCodec<PckrModEnabledResourceCondition> CODEC = Codec.STRING.fieldOf("mod_id")
        .xmap(PckrModEnabledResourceCondition::new, PckrModEnabledResourceCondition::modId);
    public static final ResourceConditionType<PckrModEnabledResourceCondition> TYPE =
        ResourceConditionType.create(ID, CODEC);

    /**
     * Rejects a null or blank id, so test never receives an empty mod id.
     */
    public PckrModEnabledResourceCondition {
        Objects.requireNonNull(modId, "mod_id cannot be null");
        if (modId.isBlank()) {
            throw new IllegalArgumentException("mod_id cannot be blank");
        }
    }

    /**
     * Call once during startup, before resource reloads that use this condition.
     */
    public static void register() {
        ResourceConditions.register(TYPE);
    }

    @Override
    public ResourceConditionType<?> getType() {
        return TYPE;
    }

    /**
     * The registry lookup is unused; the result depends only on the mod's enabled state at the
     * moment the condition is evaluated.
     */
    @Override
    public boolean test(@Nullable RegistryOps.RegistryInfoLookup registryInfoLookup) {
        // Resources guarded by this condition load only while the mod is enabled.
        return PckrEngine.isModEnabled(modId);
    }
}
