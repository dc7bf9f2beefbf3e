/*
 * Records each joining player's lowercase name in the players list that the report command checks,
 * saving only when a name is new. It also reminds operators when the running version differs from
 * the latest one, if the reminder is enabled.
 */
package me.dralatro.eventos;

import java.util.List;

import me.dralatro.Principal;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoin implements Listener{
	
	private Principal plugin;
	public PlayerJoin(Principal plugin) {
		this.plugin=plugin;
		
		
	}
	@EventHandler
	public void Join(PlayerJoinEvent event){
		Player jugador=event.getPlayer();
		String jugadorS=jugador.getName().toLowerCase();
		FileConfiguration config=plugin.getConfig();
		FileConfiguration players=plugin.getPlayers();
		List<String> playerList=players.getStringList("Players");
		String nombre=ChatColor.translateAlternateColorCodes('&', config.getString("Messages.prefix"))+" ";
		
	    // Any difference between the two versions triggers the reminder, not only a newer latest
	    // version, and the config value must be exactly the string true.
	    if(jugador.isOp() && !plugin.version.equals(plugin.latestversion)){
	      if(config.getString("Config.new-version-reminder").equals("true")){
	          jugador.sendMessage(nombre + ChatColor.AQUA + "There is a new version available. " + ChatColor.YELLOW + "(" + ChatColor.GRAY + plugin.latestversion + ChatColor.YELLOW + ")");
	          jugador.sendMessage(ChatColor.AQUA + "You can download it at: " + ChatColor.GREEN + "https://downloads.example/plugin/");
          }
        }
		// Names are stored lowercase so the list keeps one entry per name whatever its case, and
		// the file is saved only when an entry is added.
		if(!playerList.contains(jugadorS)){
			playerList.add(jugadorS);
			players.set("Players", playerList);
			plugin.savePlayers();
	    }
    }
}
