// Stand-in for Minecraft's font: every character is 6 pixels wide, formatting codes take no room.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class Font {
	public final int lineHeight = 9;

	public int width(String text) {
		return text == null ? 0 : text.replaceAll("§.", "").length() * 6;
	}

	public int width(Component text) {
		return width(text.getString());
	}

	/** Word-wraps the text into lines of at most maxWidth pixels. */
	public List<FormattedCharSequence> split(Component text, int maxWidth) {
		List<FormattedCharSequence> lines = new ArrayList<>();
		for (String paragraph : text.getString().split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ")) {
				if (line.length() > 0 && width(line + " " + word) > maxWidth) {
					lines.add(new FormattedCharSequence(line.toString()));
					line.setLength(0);
				}
				// A word wider than maxWidth stays whole here; the real font breaks it.
				line.append(line.length() > 0 ? " " : "").append(word);
			}
			lines.add(new FormattedCharSequence(line.toString()));
		}
		return lines;
	}
}
