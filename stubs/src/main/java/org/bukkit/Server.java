// Stand-in for a Bukkit server, not a real one: loads one plug-in (its jar or classes folder),
// enables it, runs the typed lines that README.md lists until "stop", then disables it.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Server {
	public final PrintStream out;
	public final String name;
	public final File dataFolder;
	public final JavaPlugin plugin;
	public final Set<String> ops = new HashSet<>();
	final Map<String, Player> players = new LinkedHashMap<>();
	private final List<Thread> tasks = new ArrayList<>();
	private final Set<String> seen = new HashSet<>();
	private final Map<String, Object> commands;
	private final PluginManager pluginManager = new PluginManager();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			out.println("[console] " + message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};

	/** Loads and enables the plug-in at path, with its data folder in base/plugins/. */
	public Server(String path, File base, PrintStream out) throws Exception {
		this.out = out;
		Bukkit.server = this;
		ClassLoader loader = new URLClassLoader(new URL[] { new File(path).toURI().toURL() }, Server.class.getClassLoader());
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		name = (String) description.get("name");
		commands = (Map<String, Object>) description.get("commands");
		dataFolder = new File(base, "plugins/" + name);
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		plugin.onEnable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public void run(BufferedReader in) throws Exception {
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			String[] words = line.trim().split("\\s+");
			CommandSender sender = console;
			if (words.length > 2 && words[0].equals("as") && players.containsKey(words[1].toLowerCase())) {
				sender = players.get(words[1].toLowerCase());
				words = Arrays.copyOfRange(words, 2, words.length);
			}
			String key = words.length > 1 ? words[1].toLowerCase() : "";
			if (words[0].equals("join") && words.length == 3) {
				// hasPlayedBefore is true only for a name already joined in this run, whereas
				// Bukkit reads it from saved player data, so it lasts across restarts.
				Player player = new Player(words[1], InetAddress.getByName(words[2]), !seen.add(key));
				players.put(key, player);
				broadcast(pluginManager.callEvent(new PlayerJoinEvent(player)).getJoinMessage());
			} else if (words[0].equals("quit") && players.containsKey(key)) {
				broadcast(pluginManager.callEvent(new PlayerQuitEvent(players.get(key))).getQuitMessage());
				players.remove(key);
			} else if (words[0].equals("op") && words.length == 2) {
				ops.add(key);
			} else if (commands.containsKey(words[0])) {
				// The boolean from onCommand is ignored here; Bukkit sends the command's usage
				// text when it returns false.
				plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
			} else if (!line.isBlank()) {
				out.println("Unknown line: " + line);
			}
			// Waits for each task up to a second, as a typist would.
			for (Thread task : tasks) {
				task.join(1000);
			}
			tasks.clear();
		}
		plugin.onDisable();
	}

	/** Stands in for Bukkit's scheduler too. */
	public void runTaskAsynchronously(Plugin plugin, Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		tasks.add(thread);
		thread.start();
	}

	private void broadcast(String message) {
		if (message != null) {
			out.println("[broadcast] " + message);
		}
	}

	public static void main(String[] args) throws Exception {
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8);
		new Server(args[0], new File("."), out).run(new BufferedReader(new InputStreamReader(System.in, UTF_8)));
	}
}
