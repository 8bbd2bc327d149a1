// Stand-in for Bukkit's Plugin: a loaded plug-in and its config.
package org.bukkit.plugin;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
	FileConfiguration getConfig();
}
