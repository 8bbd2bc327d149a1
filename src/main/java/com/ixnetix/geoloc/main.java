/*
 * Plugin entry point: on enable it merges the default config and registers the join-detect and
 * join/quit message listeners, plus an extension. The geoloc command checks permission, an
 * argument and that the named player is online. It then fetches ip-api.com line-format data for
 * that player's address on an async task and sends each field to the sender through configurable
 * templates. Its static getHttp and rmLastChar are also used by the join listener to fetch and
 * trim the same reply.
 */
package com.ixnetix.geoloc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin{
    
	private String configPrefix;
	private String resultPrefix;
	private String prefix;
	private String noPex;
	private String helpMsg;
	private String notExist;
	private String ipError;
	private String rName;
	private String rIP;
	private String rCountry;
	private String rCountryCode;
	private String rISPLoc;
	private String rISP;
	private String rLat;
	private String rLong;
	private String rTimezone;
 
	public void onEnable(){
		
		// copyDefaults(true) fills missing keys from the bundled config in memory;
		// saveDefaultConfig writes config.yml only when the file does not exist yet.
		getConfig().options().copyDefaults(true);
        saveDefaultConfig();
        getLogger().info("Enabling GeoLoc...");
        // The listeners are created here, after the plugin is loaded, because their field
        // initializers call getPlugin; msg also reads its messages and flags in its constructor,
        // fixing them at this point.
        getServer().getPluginManager().registerEvents(new joinDetect(), this);
        getServer().getPluginManager().registerEvents(new msg(), this);
        new extension().register();
        getLogger().info("Succesfully enabled GeoLoc!");
 
    }
 
    public void onDisable(){
    	getLogger().info("Disabling GeoLoc...");
    	getLogger().info("Succesfully disabled GeoLoc!");
 
    }
  
	@Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        
        // Must be set here before getURL runs, since getURL builds its prefix key from this field.
        configPrefix = "Config.";
      
        prefix = getConfig().getString(configPrefix + "Prefix").replace("&", "§") + " ";
        noPex = getConfig().getString(configPrefix + "NoPermission");
        helpMsg = getConfig().getString(configPrefix + "HelpMsg");
        notExist = getConfig().getString(configPrefix + "PlayerNotExist");
        ipError = getConfig().getString(configPrefix + "IPError");
        
        if (label.equalsIgnoreCase("geoloc")){
            if (!(sender.hasPermission("geoloc.admin"))){
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + noPex));
                return true;
            }
            if (args.length == 0){
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + helpMsg));
                return true;
            }
            if (!playerOnline(args)){
            	sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + notExist));
            	return true;
            }
            if (playerOnline(args)){
                Player target = Bukkit.getPlayer(args[0]);
                // The address is read on the main thread and captured with sender and target; only
                // the HTTP request and the replies run on the async task, so the server thread
                // does not wait on the network.
                String ip = target.getAddress().getAddress().getHostAddress();
                Bukkit.getScheduler().runTaskAsynchronously(this, () -> getURL(ip, sender, target));
                return true;
            }
            
          return false;
        }
		return false;
    }
	
	/**
	 * Each online player is compared by identity with Bukkit.getPlayer(args[0]). The count reaches
	 * 1 only when that lookup finds an online player; if it returns null, no player matches and
	 * the result is false. Only the first argument is used.
	 */
	private boolean playerOnline(String[] args) {
		int count=0;
		for( Player onlinePlayer: Bukkit.getOnlinePlayers() ) {
			if(onlinePlayer == Bukkit.getPlayer(args[0])) {
		      count++;
		    }
		}
		if (count==1){
			return true;
		} else {
			return false;
		}
		
	}

	/**
	 * Rereads every result template on each call, so the next command uses the config as it stands
	 * then.
	 */
	private void getURL(String ip, CommandSender sender, Player target){
  	  
  	    resultPrefix = "ResultMsg.";
        prefix = getConfig().getString(configPrefix + "Prefix").replace("&", "§") + " ";
        rName = getConfig().getString(resultPrefix + "TargetName");
        rIP = getConfig().getString(resultPrefix + "TargetIP");
        rCountry = getConfig().getString(resultPrefix + "TargetCountry");
        rCountryCode = getConfig().getString(resultPrefix + "TargetCountryCode");
        rISPLoc = getConfig().getString(resultPrefix + "TargetISPLoc");
        rISP = getConfig().getString(resultPrefix + "TargetISP");
        rLat = getConfig().getString(resultPrefix + "TargetLat");
        rLong = getConfig().getString(resultPrefix + "TargetLong");
        rTimezone = getConfig().getString(resultPrefix + "TargetTimezone");
      
  	    String ipinfo;
      
      if (!ip.equals("127.0.0.1") && !ip.equals("localhost")){
          ipinfo = getHttp("http://ip-api.com/line/" + ip);
      }else{
          ipinfo = getHttp("http://ip-api.com/line");
      }
      
      // A null reply from a failed request, or one not starting with success, sends the IP error
      // followed by the address queried.
      if (ipinfo == null || !ipinfo.startsWith("success")){
          sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + ipError + ip));
          return;
      }
  
      // The reply needs at least 14 lines for the indexes below. Each value has its trailing
      // carriage return stripped, e.g. a ninth line of 114.1\r yields 114.1 as the longitude.
      String[] lines = ipinfo.split("\n");
  
      String country = rmLastChar(lines[1]);
      String countryCode = rmLastChar(lines[2]);
      String ISPLoc = rmLastChar(lines[5]);
      String lat = rmLastChar(lines[7]);
      String lon = rmLastChar(lines[8]);
      String timezone = rmLastChar(lines[9]);
      String ISP = rmLastChar(lines[11]);
      String publicIP = rmLastChar(lines[13]);
      
      // &r becomes the reset colour code, sent alone as a spacer line before the results.
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&r"));
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', rName.replace("%player%", target.getName())));
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', rIP.replace("%ip%", publicIP)));
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', rCountry.replace("%country%", country)));
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', rCountryCode.replace("%code%", countryCode)));
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', rISPLoc.replace("%isploc%", ISPLoc)));
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', rISP.replace("%isp%", ISP)));
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', rLat.replace("%lat%", lat)));
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', rLong.replace("%long%", lon)));
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', rTimezone.replace("%zone%", timezone)));
     
  }
  
  /**
   * Drops exactly one final character, whatever it is, e.g. HK\r becomes HK; null and empty
   * strings come back unchanged.
   */
  public static String rmLastChar(String s) {
    if (s == null || s.length() == 0){
      return s;
    }
      return s.substring(0, s.length() - 1);
  }
  
  /**
   * Every line, including the last, is followed by "\r\n" on every platform, so callers split on
   * "\n" and drop the "\r" with rmLastChar. Returns null on any IOException, and callers check for that.
   */
  public static String getHttp(String url){
    // The reader uses the platform default charset, and try-with-resources closes the stream on
    // both return paths.
    try (BufferedReader br = new BufferedReader(new InputStreamReader(new URL(url).openStream()))) {
      StringBuilder sb = new StringBuilder();
      String line;
      while ((line = br.readLine()) != null){
        sb.append(line + "\r\n");
      }
      return sb.toString();
    }catch (IOException e){
        e.printStackTrace();
        return null;
    }
  }

}
