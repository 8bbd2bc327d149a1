// Stand-in for Bukkit's FileConfiguration: values read from plugins/NAME/config.yml by dotted
// path, falling back to the config.yml bundled in the plug-in jar.
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration {
	private final Object values;
	private final Object defaults;

	public FileConfiguration(Object values, Object defaults) {
		this.values = values;
		this.defaults = defaults;
	}

	/** Stands for its options too. */
	public FileConfiguration options() {
		return this;
	}

	/** Missing keys are always read from the defaults here. */
	public FileConfiguration copyDefaults(boolean copy) {
		return this;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	private Object get(String path) {
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}

	private static Object find(Object node, String path) {
		for (String key : path.split("\\.")) {
			node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
		}
		return node;
	}
}
