/*
 * Lets PckrAudio rules block or reshape each sound while SoundEngine.play runs. At the head of
 * play a decision is computed for the sound and stored per thread, and a disallowed sound returns
 * NOT_STARTED at once. Later in the same call, the redirects scale the sound's volume and computed
 * pitch by that decision's multipliers. When play returns, the slot goes back to UNCHANGED. Rules
 * see the sound id, its lowercase source category, and, for positioned sounds, a deferred block
 * raycast that reports occlusion.
 */
package net.alrorix.engine.mixin.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.alrorix.engine.audio.PckrAudio;
import net.alrorix.engine.audio.PckrSoundContext;
import net.alrorix.engine.audio.PckrSoundDecision;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SoundEngine.class)
public abstract class PckrSoundEngineMixin {

    /**
     * Carries the decision from the head hook to the volume and pitch redirects inside one play
     * call on one thread.
     */
    private static final ThreadLocal<PckrSoundDecision> PCKR_CURRENT_DECISION =
        ThreadLocal.withInitial(() -> PckrSoundDecision.UNCHANGED);

    @Shadow protected abstract float calculatePitch(SoundInstance sound);

    @Inject(
        method = "play",
        at = @At("HEAD"),
        cancellable = true
    )
    private void pckr_engine$evaluateAudioRules(
        final SoundInstance sound,
        final CallbackInfoReturnable<SoundEngine.PlayResult> callback
    ) {
        // With no rules loaded, this skips building a context and any raycast.
        if (PckrAudio.hasNoRules()) {
            PCKR_CURRENT_DECISION.set(PckrSoundDecision.UNCHANGED);
            return;
        }

        PckrSoundDecision decision;
        try {
            decision = PckrAudio.evaluate(pckr_engine$contextFor(sound));
        } catch (final RuntimeException unexpectedRuleFailure) {
            decision = PckrSoundDecision.UNCHANGED;
        }
        PCKR_CURRENT_DECISION.set(decision);
        if (!decision.allowed()) {
            // Cancelling returns straight from this hook, so the RETURN hook below does not run;
            // the slot is cleared here so the blocked decision cannot affect the next sound.
            PCKR_CURRENT_DECISION.set(PckrSoundDecision.UNCHANGED);
            callback.setReturnValue(SoundEngine.PlayResult.NOT_STARTED);
        }
    }

    @Inject(
        method = "play",
        at = @At("RETURN")
    )
    private void pckr_engine$clearAudioDecision(
        final SoundInstance sound,
        final CallbackInfoReturnable<SoundEngine.PlayResult> callback
    ) {
        PCKR_CURRENT_DECISION.set(PckrSoundDecision.UNCHANGED);
    }

    @Redirect(
        method = "play",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/resources/sounds/SoundInstance;getVolume()F"
        )
    )
    private float pckr_engine$applyRuleVolume(final SoundInstance sound) {
        // Example: a volume of 0.8 with a multiplier of 0.5 becomes 0.4.
        return sound.getVolume() * PCKR_CURRENT_DECISION.get().volumeMultiplier();
    }

    @Redirect(
        method = "play",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/sounds/SoundEngine;calculatePitch(Lnet/minecraft/client/resources/sounds/SoundInstance;)F"
        )
    )
    private float pckr_engine$applyRulePitch(final SoundEngine engine, final SoundInstance sound) {
        // Calls the shadowed method on this engine, which is the same object passed in as the
        // engine argument.
        return this.calculatePitch(sound) * PCKR_CURRENT_DECISION.get().pitchMultiplier();
    }

    private static PckrSoundContext pckr_engine$contextFor(final SoundInstance sound) {
        final String soundId = sound.getIdentifier().toString();
        final String category = sound.getSource() == null
            ? "master" : sound.getSource().name().toLowerCase(Locale.ROOT);
        final boolean relative = sound.isRelative();

        // Relative sounds follow the listener, so they are never reported as occluded and no
        // raycast is built.
        if (relative) {
            return PckrSoundContext.of(soundId, category, true, false);
        }

        // The supplier defers the raycast until the context asks for occlusion.
        return PckrSoundContext.of(soundId, category, false, () -> pckr_engine$isOccluded(sound));
    }

    private static boolean pckr_engine$isOccluded(final SoundInstance sound) {
        final Minecraft client = Minecraft.getInstance();
        // Outside a loaded world with a player, such as on a menu, sounds count as unoccluded.
        if (client == null || client.level == null || client.player == null) {
            return false;
        }

        final Vec3 source = new Vec3(sound.getX(), sound.getY(), sound.getZ());
        final Vec3 listener = client.player.getEyePosition();
        final HitResult result = client.level.clip(new ClipContext(
            source,
            listener,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            client.player
        ));
        // Any block collider between the sound and the player's eyes counts as occlusion; fluids
        // are ignored and the player is excluded from the ray.
        return result.getType() != HitResult.Type.MISS;
    }
}
