// Stand-in for Bukkit's Player: an online player of the stand-in server; only operators have
// permissions.
package org.bukkit.entity;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	private final InetSocketAddress address;
	private final boolean playedBefore;

	public Player(String name, InetAddress address, boolean playedBefore) {
		this.name = name;
		// The port is fixed at 25565 here; Bukkit reports the client's own remote port.
		this.address = new InetSocketAddress(address, 25565);
		this.playedBefore = playedBefore;
	}

	public String getName() {
		return name;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public boolean hasPlayedBefore() {
		return playedBefore;
	}

	public void sendMessage(String message) {
		Bukkit.getServer().out.println("[" + name + "] " + message);
	}

	public boolean hasPermission(String permission) {
		return Bukkit.getServer().ops.contains(name.toLowerCase());
	}
}
