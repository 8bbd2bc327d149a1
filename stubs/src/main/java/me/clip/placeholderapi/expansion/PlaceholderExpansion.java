// Stand-in for PlaceholderAPI's PlaceholderExpansion: answers the placeholders %IDENTIFIER_params%.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

/**
 * PlaceholderAPI also requires getAuthor and getVersion; this stub does not.
 */
public abstract class PlaceholderExpansion {
	public abstract String getIdentifier();

	/** The value for params, or null to leave the placeholder as it is. */
	public abstract String onPlaceholderRequest(Player player, String params);

	public boolean register() {
		PlaceholderAPI.EXPANSIONS.put(getIdentifier(), this);
		return true;
	}
}
