// Stand-in for the host's plugin base class: description from the bundled plugin.yml, the data folder
// plugins/<name>/ in the server's folder, config.yml over the bundled defaults, and the declared commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

	private final PluginDescriptionFile description;
	private final File dataFolder;
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private FileConfiguration config;

	/** Reads plugin.yml first, so that the description is there while a subclass's fields are set. */
	protected JavaPlugin() {
		try (Reader reader = new InputStreamReader(getResource("plugin.yml"), StandardCharsets.UTF_8)) {
			description = new PluginDescriptionFile(reader);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		dataFolder = new File(getServer().getFolder(), "plugins/" + description.getName());
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public InputStream getResource(String name) {
		return getClass().getClassLoader().getResourceAsStream(name);
	}

	/** Null for a name that plugin.yml doesn't declare. */
	public PluginCommand getCommand(String name) {
		if (!description.hasCommand(name)) {
			return null;
		}
		return commands.computeIfAbsent(name, command -> new PluginCommand(description.getUsage(command)));
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		try (Reader reader = new InputStreamReader(getResource("config.yml"), StandardCharsets.UTF_8)) {
			config.setDefaults(YamlConfiguration.loadConfiguration(reader));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
