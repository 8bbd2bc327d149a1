/*
 * On each player join, an asynchronous task rereads the message settings and looks up the player's
 * address through ip-api.com. It stores the returned country code, with two Chinese renderings, in
 * static fields that the static getters expose. It then sends the detect message to the joining
 * player and, for a first-time player, broadcasts the two first-join messages to everyone online.
 * The task locks this listener, so one join's lookup and messages finish before the next join's
 * begin.
 */
package com.ixnetix.geoloc;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;

public class joinDetect implements Listener {
	
	/**
	 * JavaPlugin.getPlugin returns the loaded main instance, so this listener can only be built
	 * once the plugin is loaded.
	 */
	private Plugin plugin = main.getPlugin(main.class);

	private boolean firstJoinMsgEnabled;
    private boolean playerDetectMsgEnabled;
	private String playerDetectMsg;
	private String firstJoinMsg1;
	private String firstJoinMsg2;
	
	/**
	 * Set only by a successful lookup in getURL; they start null and keep their previous values
	 * when a lookup fails.
	 */
	static String codeInCHT;
	static String codeInCHS;
	static String codeInEN;
	
	@EventHandler(
			priority = EventPriority.MONITOR
			)
    public void onJoin(PlayerJoinEvent event){
		// One join at a time: the messages read the shared codes.
		Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> { synchronized (this) {
		firstJoinMsgEnabled = plugin.getConfig().getBoolean("FirstJoinMsg.Enabled");
		playerDetectMsgEnabled = plugin.getConfig().getBoolean("PlayerJoinDetect.Enabled");
        playerDetectMsg = plugin.getConfig().getString("PlayerJoinDetect.Message");
        firstJoinMsg1 = plugin.getConfig().getString("FirstJoinMsg.Message1");
        firstJoinMsg2 = plugin.getConfig().getString("FirstJoinMsg.Message2");
        
        Player target = Bukkit.getPlayer(event.getPlayer().getName());
        String ip = target.getAddress().getAddress().getHostAddress();
        
        getURL(ip, target);
 
        if(playerDetectMsgEnabled){
        	// The field is refilled from the config at the start of each join, so placeholders are
        	// resolved from the raw template every time.
        	playerDetectMsg = PlaceholderAPI.setPlaceholders(event.getPlayer(), playerDetectMsg);
        	target.sendMessage(playerDetectMsg);
        }
        // Returning players stop here and get only the detect message.
        if (event.getPlayer().hasPlayedBefore()){
            return;
        }
        if (firstJoinMsgEnabled){
            for( Player onlinePlayer: Bukkit.getOnlinePlayers() ) {
            	// Placeholders are resolved for the joining player, not the recipient, so every
            	// online player gets the same text; Message1 gets only the name and colour codes.
            	firstJoinMsg2 = PlaceholderAPI.setPlaceholders(event.getPlayer(), firstJoinMsg2.replace("%player%", event.getPlayer().getName()));
            	onlinePlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', firstJoinMsg1.replace("%player%", event.getPlayer().getName())));
            	onlinePlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', firstJoinMsg2));
            }
        }
		}});
    }
	
	private void getURL(String ip, Player player){
		
		String ipinfo;
		
		if (!ip.equals("127.0.0.1") && !ip.equals("localhost")){
			ipinfo = main.getHttp("http://ip-api.com/line/" + ip);
		}else{
			ipinfo = main.getHttp("http://ip-api.com/line");
		}
		if (ipinfo == null || !ipinfo.startsWith("success")){
			return;
		}
		String[] lines = ipinfo.split("\n");
		String code = main.rmLastChar(lines[2]);
		codeInCHT = transToCHT(code);
		codeInCHS = transToCHS(code);
		codeInEN = code;
		
	}
	
	public static String getCodeCHT(){
		return codeInCHT;
	}
	public static String getCodeCHS(){
		return codeInCHS;
	}
	public static String getCodeEN(){
		return codeInEN;
	}
	
	/**
	 * Two- and three-letter codes for six places map to traditional-script names, e.g. TWN gives
	 * 台灣; any other code gives 未知.
	 */
	private static String transToCHT(String code){
		
		if (code.equals("HK") || code.equals("HKG")){
			return "香港";
		}else if (code.equals("CN") || code.equals("CHN")){
			return "中國";
		}else if (code.equals("MO") || code.equals("MAC")){
			return "澳門";
		}else if (code.equals("TW") || code.equals("TWN")){
			return "台灣";
		}else if (code.equals("MY") || code.equals("MYS")){
			return "馬來西亞";
		}else if (code.equals("SG") || code.equals("SGP")){
			return "新加坡";
		}else{
			return "未知";
		}
		
	}
	
	/**
	 * Same mapping as transToCHT but with simplified-script names, e.g. CHN gives 中国.
	 */
	private static String transToCHS(String code){
		
		if (code.equals("HK") || code.equals("HKG")){
			return "香港";
		}else if (code.equals("CN") || code.equals("CHN")){
			return "中国";
		}else if (code.equals("MO") || code.equals("MAC")){
			return "澳门";
		}else if (code.equals("TW") || code.equals("TWN")){
			return "台湾";
		}else if (code.equals("MY") || code.equals("MYS")){
			return "马来西亚";
		}else if (code.equals("SG") || code.equals("SGP")){
			return "新加坡";
		}else{
			return "未知";
		}
		
	}
 
}
