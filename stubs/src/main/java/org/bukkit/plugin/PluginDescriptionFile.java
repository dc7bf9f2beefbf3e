// Stand-in for a plugin's plugin.yml: its name, version, main class and commands.
package org.bukkit.plugin;

import java.io.Reader;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Unlike Bukkit, this stub never checks that name, version or main are present.
 */
public class PluginDescriptionFile {

	private final FileConfiguration yaml;

	public PluginDescriptionFile(Reader reader) {
		this.yaml = YamlConfiguration.loadConfiguration(reader);
	}

	public String getName() {
		return yaml.getString("name");
	}

	public String getVersion() {
		return yaml.getString("version");
	}

	public String getMain() {
		return yaml.getString("main");
	}

	public boolean hasCommand(String name) {
		return yaml.getConfigurationSection("commands").getKeys(false).contains(name);
	}

	public String getUsage(String command) {
		return yaml.getString("commands." + command + ".usage");
	}
}
