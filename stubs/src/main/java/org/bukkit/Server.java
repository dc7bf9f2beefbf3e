// Stand-in for the game server: loads one plugin jar and runs a console of text lines.
//   join <name> [op] | quit <name> | <name> /<command> [args...] | /<command> [args...] | stop
// Usage: java -jar server.jar <plugin.jar>; the plugin's data folder is plugins/<name>/ in the current folder.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	private final File folder;
	private final PrintStream out;
	private final CommandSender console;
	private final Map<String, Player> players = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private JavaPlugin plugin;

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		this.console = message -> out.println(ChatColor.stripColor(message));
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		server.load(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && server.handle(line)) {
		}
		server.stop();
	}

	/** Loads the plugin (a jar, or a folder of classes) in a class loader of its own and enables it. */
	public void load(File jar) throws Exception {
		ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
		PluginDescriptionFile description;
		try (Reader reader = new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
			description = new PluginDescriptionFile(reader);
		}
		plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.onEnable();
	}

	/** Runs one console line; false when the line is stop. */
	public boolean handle(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			if (words[0].equals("stop")) {
				return false;
			} else if (words[0].equals("join") && words.length > 1) {
				Player player = new Player(words[1], words.length > 2 && words[2].equals("op"), out);
				players.put(words[1].toLowerCase(), player);
				pluginManager.callEvent(new PlayerJoinEvent(player));
			} else if (words[0].equals("quit") && words.length > 1) {
				players.remove(words[1].toLowerCase());
			} else if (words[0].startsWith("/")) {
				dispatch(console, words, 0);
			} else if (words.length > 1 && words[1].startsWith("/")) {
				if (getPlayerExact(words[0]) == null) {
					out.println(words[0] + " is not online");
				} else {
					dispatch(getPlayerExact(words[0]), words, 1);
				}
			} else if (!words[0].isEmpty()) {
				out.println("Unknown line. Try: join <name> [op], quit <name>, <name> /<command>, /<command>, stop");
			}
		} catch (Exception e) {
			out.println("An internal error occurred: " + e);
		}
		return true;
	}

	private void dispatch(CommandSender sender, String[] words, int at) {
		String label = words[at].substring(1).toLowerCase();
		PluginCommand command = plugin.getCommand(label);
		if (command == null) {
			sender.sendMessage("Unknown command: /" + label);
		} else {
			command.execute(sender, label, Arrays.copyOfRange(words, at + 1, words.length));
		}
	}

	public void stop() {
		plugin.onDisable();
	}

	public File getFolder() {
		return folder;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/** The online player of that name, in any case; null when none. */
	public Player getPlayerExact(String name) {
		return players.get(name.toLowerCase());
	}

	/** The online player of that name, else the one with the shortest name that starts with it; null when none. */
	public Player getPlayer(String name) {
		Player found = getPlayerExact(name);
		if (found == null) {
			for (Player player : players.values()) {
				if (player.getName().toLowerCase().startsWith(name.toLowerCase())
						&& (found == null || player.getName().length() < found.getName().length())) {
					found = player;
				}
			}
		}
		return found;
	}
}
