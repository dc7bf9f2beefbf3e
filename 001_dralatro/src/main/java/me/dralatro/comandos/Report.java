/*
 * Handles a player's report command: it checks the arguments, finds the named online player, joins
 * the remaining words into the report text and stores it with the reporter's name in the plugin's
 * reports configuration. Reports for each target sit in numbered slots counted from 1, and a new
 * report goes into the first free slot. While scanning, the loop counts slots already filed by the
 * same reporter and refuses once that count reaches the configured limit. On success both players
 * get a message and optional sounds, and the reports are saved.
 */
package me.dralatro.comandos;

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
	public Report(Principal plugin){
		this.plugin = plugin;
	}

	/**
	 * Console senders are turned away with false. Every path that reaches a player returns true.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		FileConfiguration config = plugin.getConfig();
		FileConfiguration reports = plugin.getReports();
		String nombre = ChatColor.translateAlternateColorCodes('&',config.getString("Messages.prefix"))+" ";

		if(!(sender instanceof Player)){			
			sender.sendMessage(nombre + ChatColor.translateAlternateColorCodes('&',config.getString("Messages.consoleCommand")));
			return false;
		}else{		
			Player jugador = (Player)sender;
			if(args.length >= 0){
				if(args.length == 0){
					jugador.sendMessage(nombre + ChatColor.translateAlternateColorCodes('&',config.getString("Messages.errorReport")));
					return true;
				}
				String usuarioReportado = args[0];
				String usuario = jugador.getName();
				String reporte ="";

				if(args.length == 1){
					jugador.sendMessage(nombre + ChatColor.translateAlternateColorCodes('&',config.getString("Messages.errorReport")));
					return true;
				}

				Player reportado = Bukkit.getPlayer(usuarioReportado);
				if(reportado == null){
					jugador.sendMessage(nombre + ChatColor.translateAlternateColorCodes('&',(config.getString("Messages.userNotOnline").replace("%user%", usuarioReportado))));
					return true;
				}
				// The target's full name is used from here on, as the typed one may be only its start.
				usuarioReportado = reportado.getName();

				if(usuarioReportado.toLowerCase().equals(usuario.toLowerCase())){
					jugador.sendMessage(nombre + ChatColor.translateAlternateColorCodes('&',config.getString("Messages.reportSelf")));
					return true;
				}

				// Joins everything after the target name with single spaces, so "/report Steve
				// uses fly hacks" stores "uses fly hacks".
				for(int i=1;i<args.length;i++){
					if(reporte.isEmpty()){
						reporte = args[i];
					}else{
						reporte = reporte + " "+ args[i];
					}
				}


				// Keyed by the name in lower case, so "Steve" and "steve" share one list of
				// slots.
				String path = "Reports." + usuarioReportado.toLowerCase() + ".";
				int i = 1;
				int reportesRepetidos = 0;
				String pathreportes = config.getString("Config.reports-by-player");
				// Integer.valueOf throws NumberFormatException if the configured limit is not a
				// whole number.
				int pathreportesInt = Integer.valueOf(pathreportes);
				// Only the two breaks end this loop. It walks slots 1, 2, 3 and so on until it
				// finds a free slot or hits the limit.
				while(i != -1){

					// Sound.valueOf throws IllegalArgumentException for an unknown sound name. The
					// names and pitches are read again for each slot visited.
					Sound sound = Sound.valueOf(config.getString("Config.report-sound.name"));
					Sound soundfallo = Sound.valueOf(config.getString("Config.report-sound-error.name"));
					Sound soundreportado = Sound.valueOf(config.getString("Config.reported-user-sound.name"));


					String pitch = config.getString("Config.report-sound.pitch");
					String pitchfallo = config.getString("Config.report-sound-error.pitch");
					String pitchreport = config.getString("Config.reported-user-sound.pitch");


					float pitchf = Float.valueOf(pitch);
					float pitchfallof = Float.valueOf(pitchfallo);
					float pitchreportf = Float.valueOf(pitchreport);

					if(!reports.contains(path + i)){
						reports.set(path + i +".report", reporte);
						reports.set(path + i +".reported-by", usuario);
						jugador.sendMessage(nombre + ChatColor.translateAlternateColorCodes('&',config.getString("Messages.reportCorrect")));

						// The sound plays only when the setting's text is exactly "true".
						if("true".equals(config.getString("Config.report-sound.enabled"))){
							jugador.playSound(jugador.getLocation(), sound, 10F, pitchf);

						}
						reportado.sendMessage(nombre + ChatColor.translateAlternateColorCodes('&',(config.getString("Messages.reportMessage").replaceAll("%user%", usuario))));
						if("true".equals(config.getString("Config.reported-user-sound.enabled"))){
							reportado.playSound(reportado.getLocation(), soundreportado, 10F, pitchreportf);

						}
						plugin.saveConfig();
						plugin.saveReports();
						break;						
					}else{
						// The name comparison here is case-sensitive. With a limit of 2 and slots
						// 1 Alex, 2 Bob, 3 Alex, Alex is refused at slot 3, before any free slot
						// is reached.
						if(reports.getString(path + i +".reported-by").equals(usuario)){
							reportesRepetidos++;
							if(reportesRepetidos >= pathreportesInt){
								jugador.sendMessage(nombre + ChatColor.translateAlternateColorCodes('&',config.getString("Messages.reportAlreadyMade")));
								if("true".equals(config.getString("Config.report-sound-error.enabled"))){
									jugador.playSound(jugador.getLocation(), soundfallo, 10F, pitchfallof);
								}
								break;
							}
						}
					}

					i++;
				}

				return true;
			}else{				  
				jugador.sendMessage(nombre + ChatColor.translateAlternateColorCodes('&',config.getString("Traduccion.errorReport")));
				return true;
			}
		}
	}
}
