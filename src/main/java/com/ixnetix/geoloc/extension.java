/*
 * Answers PlaceholderAPI requests under the identifier geoloc. Each known params value goes to a
 * no-argument static getter of joinDetect, and the player argument is ignored, so every player
 * gets the same value.
 */
package com.ixnetix.geoloc;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

/**
 * %geoloc_cht%, %geoloc_chs% and %geoloc_en% give the country of the most recent successful
 * lookup in traditional Chinese, in simplified Chinese and as its code.
 */
public class extension extends PlaceholderExpansion {

	@Override
	public String getIdentifier() {
		return "geoloc";
	}

	@Override
	public String onPlaceholderRequest(Player player, String params) {
		if (params.equals("cht")) {
			return joinDetect.getCodeCHT();
		} else if (params.equals("chs")) {
			return joinDetect.getCodeCHS();
		} else if (params.equals("en")) {
			return joinDetect.getCodeEN();
		}
		// Any other params gives null, which PlaceholderAPI treats as leaving the placeholder text
		// unchanged. Matching is case-sensitive, so %geoloc_CHT% also ends here.
		return null;
	}
}
