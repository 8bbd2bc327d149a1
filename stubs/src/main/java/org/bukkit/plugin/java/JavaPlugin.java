// Stand-in for Bukkit's JavaPlugin: the base of a plug-in's main class, created by the stand-in
// server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
	private final Server server = Bukkit.getServer();
	private final File configFile = new File(server.dataFolder, "config.yml");
	private FileConfiguration config;

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	/** Prints each info line as [NAME] TEXT. */
	public Logger getLogger() {
		// Each call makes a new logger, and only info(String) reaches the output; Bukkit returns
		// the plug-in's one logger.
		return new Logger(server.name, null) {
			@Override
			public void info(String message) {
				server.out.println("[" + getName() + "] " + message);
			}
		};
	}

	/** Reads the config file once, over the bundled config.yml as defaults. */
	public FileConfiguration getConfig() {
		if (config == null) {
			try (InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
				Yaml yaml = new Yaml();
				config = new FileConfiguration(configFile.exists() ? yaml.load(Files.readString(configFile.toPath())) : null,
						yaml.load(defaults));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	/** Writes the bundled config.yml to the data folder only when no config file is there. */
	public void saveDefaultConfig() {
		if (!configFile.exists()) {
			try (InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
				configFile.getParentFile().mkdirs();
				Files.copy(defaults, configFile.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
		// Any class gets the single loaded plug-in here; Bukkit finds it through the class's
		// plug-in loader.
		return clazz.cast(Bukkit.getServer().plugin);
	}
}
