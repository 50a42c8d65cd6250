// Stand-in for Minecraft's playing sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
	Identifier getIdentifier();

	SoundSource getSource();

	boolean isRelative();

	double getX();

	double getY();

	double getZ();

	float getVolume();
}
