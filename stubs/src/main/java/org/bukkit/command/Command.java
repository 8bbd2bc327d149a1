// Stand-in for Bukkit's Command: the command, named in plugin.yml, that the server runs.
package org.bukkit.command;

/**
 * Empty here, unlike Bukkit's abstract Command with its name and usage.
 */
public class Command {
}
