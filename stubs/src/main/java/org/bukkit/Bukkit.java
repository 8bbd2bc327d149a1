// Stand-in for Bukkit's static entry point: answers for the running stand-in server (Server).
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}

	public static Server getScheduler() {
		return server;
	}

	/**
	 * Exact name only here; Bukkit also matches a name prefix.
	 */
	public static Player getPlayer(String name) {
		return server.players.get(name.toLowerCase());
	}

	public static Collection<Player> getOnlinePlayers() {
		return server.players.values();
	}
}
