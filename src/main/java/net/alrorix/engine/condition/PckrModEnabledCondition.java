/*
 * Adds a resource condition with id pckr_engine:mod_enabled that a JSON file names together with a
 * mod_id string. register puts TYPE into Fabric's condition registry so that the id can be
 * decoded, and test answers by asking PckrEngine whether that mod is enabled.
 */
package net.alrorix.engine.condition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.fabricmc.fabric.api.resource.conditions.v1.ResourceCondition;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditionType;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.alrorix.engine.PckrEngine;

/**
 * Resource condition: checks if a mod is enabled.
 * Usage: {"condition": "pckr_engine:mod_enabled", "mod_id": "my_weapons"}
 */
public record PckrModEnabledCondition(String modId) implements ResourceCondition {

    /**
     * Maps the single required mod_id string field to the record and back.
     */
    private static final MapCodec<PckrModEnabledCondition> CODEC = Codec.STRING
        .fieldOf("mod_id")
        .xmap(PckrModEnabledCondition::new, PckrModEnabledCondition::modId);

    public static final ResourceConditionType<PckrModEnabledCondition> TYPE = ResourceConditionType.create(
        Identifier.fromNamespaceAndPath("pckr_engine", "mod_enabled"),
        CODEC
    );

    public static void register() {
        ResourceConditions.register(TYPE);
    }

    @Override
    public ResourceConditionType<?> getType() {
        return TYPE;
    }

    @Override
    public boolean test(RegistryOps.RegistryInfoLookup registryInfoLookup) {
        // The registry lookup is not consulted; the result depends only on the engine's enabled
        // state when the condition is evaluated.
        return PckrEngine.isModEnabled(modId);
    }
}
