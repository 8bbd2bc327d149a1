/*
 * Replaces the server's join and quit broadcasts with configured templates, substituting %player%
 * and then resolving PlaceholderAPI placeholders for the joining or quitting player. Templates and
 * enabled flags are read once per instance, so later config changes reach only a new listener.
 */
package com.ixnetix.geoloc;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public class msg implements Listener{

	private Plugin plugin = main.getPlugin(main.class);
	
	/**
	 * These initializers rely on plugin being declared above them, since field initializers run in
	 * declaration order before the constructor body.
	 */
	private String JoinMsg  = plugin.getConfig().getString("JoinMsg.Message");
    private String QuitMsg  = plugin.getConfig().getString("QuitMsg.Message");
	private boolean JoinMsgEnabled;
	private boolean QuitMsgEnabled;
	
    public msg(){
    	JoinMsgEnabled = plugin.getConfig().getBoolean("JoinMsg.Enabled");
    	QuitMsgEnabled = plugin.getConfig().getBoolean("QuitMsg.Enabled");
	}
	
	@EventHandler
    public void onJoin(PlayerJoinEvent event) {
		if (JoinMsgEnabled){
			String joinmsg = PlaceholderAPI.setPlaceholders(event.getPlayer(), JoinMsg.replace("%player%", event.getPlayer().getName()));
            event.setJoinMessage(joinmsg);
		}
    }
	
	@EventHandler
    public void onQuit(PlayerQuitEvent event) {
		if (QuitMsgEnabled){
			String quitmsg = PlaceholderAPI.setPlaceholders(event.getPlayer(), QuitMsg.replace("%player%", event.getPlayer().getName()));
            event.setQuitMessage(quitmsg);
		}
    }
}
