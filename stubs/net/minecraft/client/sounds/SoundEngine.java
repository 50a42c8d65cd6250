// Stand-in for Minecraft's sound engine; there is no audio device, so a played sound only reads its volume and pitch.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundEngine {
	public PlayResult play(SoundInstance sound) {
		float volume = sound.getVolume();
		float pitch = calculatePitch(sound);
		return volume > 0 && pitch > 0 ? PlayResult.STARTED : PlayResult.NOT_STARTED;
	}

	protected float calculatePitch(SoundInstance sound) {
		// Always 1; Minecraft clamps the sound's own pitch to 0.5–2.
		return 1.0f;
	}

	public enum PlayResult {
		STARTED,
		NOT_STARTED
	}
}
