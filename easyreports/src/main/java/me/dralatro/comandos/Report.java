/*
 * Handles the report command: a player names a target and a reason, and the reason is stored in
 * the reports configuration under the target's lowercase name, in the first numbered slot not yet
 * used. The target must be in the lowercase player list that the join listener keeps, and a player
 * cannot report themselves. Each existing slot that the sender already filed counts toward the
 * configured per-player limit, and reaching that limit stops the command with an error message. On
 * success the sender and, if online, the target are told and may hear configured sounds, then the
 * reports and config are saved.
 */
package me.dralatro.comandos;

import java.util.List;

import me.dralatro.Principal;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class Report implements CommandExecutor{

	private Principal plugin;
	public Report(Principal plugin) {
		this.plugin=plugin;
		
	}
	
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		
		FileConfiguration config=plugin.getConfig();
		FileConfiguration reports=plugin.getReports();
		FileConfiguration players=plugin.getPlayers();
		// The prefix comes from config with & color codes translated, and the trailing space
		// separates it from every message sent below.
		String nombre=ChatColor.translateAlternateColorCodes('&', config.getString("Messages.prefix"))+" ";
		
		if(!(sender instanceof Player))
		{
			sender.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.consoleCommand")));
			// Returning false makes Bukkit show the command's usage to the console or other
			// non-player sender.
			return false;
		}
		
		
		Player jugador=(Player)sender;
		
		
		if(args.length>=0){
			if(args.length==0){
				jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.errorReport")));
				return true;
			}
		
			String usuarioReportado=args[0];
			String usuario=jugador.getName();
			String reporte="";
			// A target without a reason is rejected, so the joined reason built below always has
			// at least one word.
			if(args.length==1){
				jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.errorReport")));
				return true;
			}
			
			List<String> playerList=players.getStringList("Players");
			
			Player reportado=Bukkit.getPlayerExact(usuarioReportado);
			
			// The list holds lowercase names of players who have joined, so the argument is
			// lowercased before the lookup, and a name never seen on this server is refused.
			if(!playerList.contains(usuarioReportado.toLowerCase())){
				
				jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.userNoExists").replace("%user%", usuarioReportado)));
				return true;
			}
			
			if(usuarioReportado.toLowerCase().equals(usuario.toLowerCase())){
				jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.reportSelf")));
				return true;
			}
			
			// Joins args[1] onward with single spaces, e.g. {"target","uses","fly"} becomes "uses
			// fly".
			for (int i = 1; i < args.length; i++) 
			{
				if (reporte.isEmpty()) 
				{
					reporte = args[i];
				} 
				else 
				{
					reporte = reporte + " " + args[i];
				}
		    }
			
			
			String path="Reports."+usuarioReportado.toLowerCase()+".";
			int i=1;
			int reportesRepetidos=0;
			
			String limiteReportes=config.getString("Config.reports-by-player");
			// Throws NumberFormatException if the configured limit is not an integer.
			int limiteReportesInt=Integer.valueOf(limiteReportes);
			
			// Find the first free report slot, stopping once this user has reached the per-player limit
			 while(i!=-1){
				// Sound names and pitches are read and parsed again on every pass, and an unknown
				// sound name makes Sound.valueOf throw.
				Sound sound=Sound.valueOf(config.getString("Config.report-sound.name"));
				Sound soundfallo=Sound.valueOf(config.getString("Config.report-sound-error.name"));
				Sound soundreportado=Sound.valueOf(config.getString("Config.reported-user-sound.name"));
			  
			  String pitch=config.getString("Config.report-sound.pitch");
			  String pitchfallo=config.getString("Config.report-sound-error.pitch");
			  String pitchreport=config.getString("Config.reported-user-sound.pitch");
			  float pitchf=Float.valueOf(pitch);
			  float pitchfallof=Float.valueOf(pitchfallo);
			  float pitchreportf=Float.valueOf(pitchreport);
			  
			  // Slots are numbered from 1 with no upper bound, so the loop ends either here at a
			  // free slot or at the limit check below.
			  if(!reports.contains(path+i)){
				  	
					reports.set(path+i+".report", reporte);
					reports.set(path+i+".reported-by", usuario);
					
					jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.reportCorrect")));
					if("true".equals(config.getString("Config.report-sound.enabled"))){
						jugador.playSound(jugador.getLocation(), sound, 10, pitchf);
						}
					if(reportado!=null){
						reportado.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.reportMessage").replaceAll("%user%", usuario)));
						if("true".equals(config.getString("Config.reported-user-sound.enabled")))
						reportado.playSound(reportado.getLocation(), soundreportado, 10, pitchreportf);
					}
						
					// Both the config and the reports file are written after each successful
					// report.
					plugin.saveConfig();
					plugin.saveReports();
					
				
					break;
			  }else{
				  // This compares case-sensitively against the sender's exact name. E.g. with
				  // limit 2, slots 1 and 2 filed by the sender stop at slot 2, while slot 1 by the
				  // sender and slot 2 by someone else reach free slot 3 with a count of 1 and the
				  // report is stored there.
				  if(reports.getString(path+i+".reported-by").equals(usuario)){
					  reportesRepetidos++;
					  if(reportesRepetidos>=limiteReportesInt){
						  jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.reportAlreadyMade")));
						  if("true".equals(config.getString("Config.report-sound-error.enabled")))
						  jugador.playSound(jugador.getLocation(), soundfallo, 10, pitchfallof);
						  break;
					  }
				  }
			  }
			  i++;
			 }
			
			return true;
				
			
		}else{
			
			jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Traduccion.errorReport")));
			return true;
		}				

	}
	
	
}
