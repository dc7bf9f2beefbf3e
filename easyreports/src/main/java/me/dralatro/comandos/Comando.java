/*
 * Handles the /erp command for players by branching on the first argument into help, info, reload,
 * delete, check and report subcommands. Reports are kept in the plugin's reports configuration
 * under "Reports.<lowercased target name>.<n>". Each numbered entry holds a "report" text and a
 * "reported-by" name, and the numbers run upward from 1. Report fills the first free number, check
 * reads the entries, and delete removes a whole user or one entry, shifting later numbers down.
 * Player-facing text comes from "Messages.*" in the main config with & colour codes, and changes
 * to reports are written through plugin.saveReports().
 */
package me.dralatro.comandos;

import java.util.ArrayList;

import me.dralatro.Principal;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Holds no state besides the plugin reference, so each call reads the config and reports afresh
 * from it.
 */
public class Comando implements CommandExecutor{

	/**
	 * Source of the main config, the reports configuration, the version string and the reload and
	 * save operations used by the subcommands.
	 */
	private Principal plugin;
	
	
	/**
	 * Receives the plugin that owns both configurations; nothing is read from it until a command
	 * runs.
	 */
	public Comando(Principal plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Returns false only when the sender is not a player; every player path, including rejected
	 * ones, returns true, so the server never answers a player with the command's usage line.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		FileConfiguration config = plugin.getConfig();
		FileConfiguration reports = plugin.getReports();
		
		// The prefix is colour-translated once and, with a trailing space, starts the status
		// messages below; the help, info and check listings are sent without it.
		String prefix=ChatColor.translateAlternateColorCodes('&', config.getString("Messages.prefix"));
		String nombre=prefix+" ";
		
		
		// Only players reach the subcommands, because several paths need the sender's name,
		// location or sounds; console senders fall to the final else.
		if(sender instanceof Player) {
			Player jugador = (Player)sender;
			if(args.length>0) {
				if(args[0].equalsIgnoreCase("help")) {	
					// A player passes by holding the node or by being an operator; the same
					// pattern guards info, reload, delete and check, while report has no
					// permission check.
					if(!jugador.hasPermission("easyreports.help") && jugador.isOp() == false) {
						jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.errorReport")));
						return true;
					}
					
					jugador.sendMessage(ChatColor.DARK_AQUA+"<-------"+ChatColor.DARK_RED+"["+ChatColor.RED+"EasyReports"+ChatColor.DARK_RED+"]"+ChatColor.DARK_AQUA+"------->");
					jugador.sendMessage(ChatColor.GOLD+"/erp help"+ChatColor.GRAY+" -> "+ChatColor.WHITE+ChatColor.ITALIC+"Shows this message");
					jugador.sendMessage(ChatColor.GOLD+"/erp report <user> <reason>"+ChatColor.GRAY+" -> "+ChatColor.WHITE+ChatColor.ITALIC+"Report a user");
					jugador.sendMessage(ChatColor.GOLD+"/erp check <user> <report-number>"+ChatColor.GRAY+" -> "+ChatColor.WHITE+ChatColor.ITALIC+"Allows to check all reports of a player");
					jugador.sendMessage(ChatColor.GOLD+"/erp delete <user> <report-number>"+ChatColor.GRAY+" -> "+ChatColor.WHITE+ChatColor.ITALIC+"Allows to delete reports of a player");
					jugador.sendMessage(ChatColor.GOLD+"/erp info"+ChatColor.GRAY+" -> "+ChatColor.WHITE+ChatColor.ITALIC+"Shows plugin info");
					jugador.sendMessage(ChatColor.GOLD+"/erp reload"+ChatColor.GRAY+" -> "+ChatColor.WHITE+ChatColor.ITALIC+"Reload the config");
				}else if(args[0].equalsIgnoreCase("info")) {
					if(!jugador.hasPermission("easyreports.info") && jugador.isOp() == false) {
						jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.noPermissions")));
						return true;
					}
					
					jugador.sendMessage(ChatColor.DARK_AQUA+"<-------"+ChatColor.DARK_RED+"["+ChatColor.RED+"EasyReports"+ChatColor.DARK_RED+"]"+ChatColor.DARK_AQUA+"------->");
					jugador.sendMessage(ChatColor.GRAY+"By: "+ChatColor.YELLOW+"ExampleDev");
					jugador.sendMessage(ChatColor.GRAY+"Version: "+ChatColor.YELLOW+plugin.version);
				}else if(args[0].equalsIgnoreCase("reload")) {
					if(!jugador.hasPermission("easyreports.reload") && jugador.isOp() == false) {
						jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.noPermissions")));
						return true;
					}

					// Both files are reloaded before the confirmation goes to the console and to
					// the player.
					plugin.reloadConfig();
					plugin.reloadReports();
					Bukkit.getConsoleSender().sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.pluginReload")));
					jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.pluginReload")));
				}else if(args[0].equalsIgnoreCase("delete")) {
					if(!jugador.hasPermission("easyreports.delete") && jugador.isOp() == false) {
						jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.noPermissions")));
						return true;
					}
					
					// The argument count selects the mode: one argument is an error, two delete
					// every report for the user, three delete one numbered report, and more are
					// rejected by the final else.
					if(args.length==1) {
						jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.errorDelete")));
						return true;
					}

					if(args.length==2) {
						String usuarioReportado=args[1].toLowerCase();
						// The name is lowercased because report stores entries under the
						// lowercased target name; setting the user path to null drops the whole
						// section.
						if(reports.contains("Reports."+usuarioReportado)) {
							reports.set("Reports."+usuarioReportado, null);
							jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.reportsDeleted").replaceAll("%user%", usuarioReportado)));
							plugin.saveReports();
						}else {
							jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.userNotReported").replace("%user%", usuarioReportado)));
							return true;
						}
					}else if(args.length==3){	
						//Si tiene mas reportes, la siguiente key se pierde, y se debe pasar a la anterior
						String usuarioReportado=args[1].toLowerCase();
						// The third argument is used as typed as a key, so "/erp delete bob 2"
						// addresses Reports.bob.2.
						String reporte=args[2];
						String path = "Reports."+usuarioReportado+"."+reporte;
								
						if(reports.contains(path)) {
							int reporteIntFinal=Integer.valueOf(reporte);
							// c counts how many later entries have been moved down one slot, and
							// numkeys counts all of the user's entries.
							int c=0;
							int numkeys=0;
							// In section key order, each key above the current target slot is
							// copied into that slot and removed, and the target slot then moves up
							// by one. With keys 1, 2, 3, 4 and report 2 deleted, 3 is copied over
							// 2 and then 4 over 3, leaving 1, 2, 3 with the old 2 overwritten.
							for(String key : reports.getConfigurationSection("Reports."+usuarioReportado).getKeys(false)) {
								int reporteInt=Integer.valueOf(reporte)+c;
								int keyInt=Integer.valueOf(key);
								if(keyInt>reporteInt) {
									//Cambiar report
									String textoReporte=reports.getString("Reports."+usuarioReportado+"."+keyInt+".report");
									String reportadoPor=reports.getString("Reports."+usuarioReportado+"."+keyInt+".reported-by");
									
									reports.set("Reports."+usuarioReportado+"."+reporteInt+".report", textoReporte);
									reports.set("Reports."+usuarioReportado+"."+reporteInt+".reported-by", reportadoPor);
									reports.set("Reports."+usuarioReportado+"."+keyInt, null);
									c++;
								}
								numkeys++;
							}
							
							// c stays 0 only when no key is above the deleted number. That means
							// the deleted entry is the highest one and nothing overwrote it, so it
							// has to be cleared here.
							if(c==0) {
								//Borrar esa key
								if(numkeys == reporteIntFinal) {
									reports.set("Reports."+usuarioReportado+"."+reporteIntFinal, null);
								}
								// When the user had a single report, the user section is removed
								// as well, so check no longer lists that name.
								if(numkeys == 1) {
									reports.set("Reports."+usuarioReportado, null);
								}
							}
													
							// The confirmation names the user and the report number, and then the
							// changed reports are written out.
							jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.reportDeleted").replaceAll("%user%", usuarioReportado).replaceAll("%report%", reporte)));
							plugin.saveReports();
						}else {
							jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.reportNotExists")));
							return true;
						}
					}else {
						jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.errorDelete")));
						return true;
					}
				}else if(args[0].equalsIgnoreCase("check")) {
					if(!jugador.hasPermission("easyreports.check") && jugador.isOp() == false) {
						jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.noPermissions")));
						return true;
					}
					
					// With no further argument, each reported user name under Reports is listed
					// after a count of users; if Reports is absent, noReports is sent instead.
					if(args.length==1) {
						if(reports.contains("Reports")) {
							int n=0;
							ArrayList<String> reportes = new ArrayList<String>();
							jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.checkReports")));
							for(String key : reports.getConfigurationSection("Reports").getKeys(false)) {
								reportes.add(key);
								n++;
							}
							String numero=n+"";
							// %total% receives the number of user keys, so three reported users
							// give "3".
							jugador.sendMessage(ChatColor.GOLD+"("+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.totalUsers").replaceAll("%total%", numero))+ChatColor.GOLD+")");	
							jugador.sendMessage("");
							for(int i=0;i<reportes.size();i++) {
								jugador.sendMessage(ChatColor.ITALIC+""+ChatColor.GRAY+reportes.get(i));
							}						
						}else {
							jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.noReports")));
							return true;
						}
					}else if(args.length==2) {
						String usuarioReportado=args[1].toLowerCase();
						if(reports.contains("Reports."+usuarioReportado)) {
							// The user's entries are only counted here, not shown, and the count
							// selects the severity line below.
							String path = "Reports."+usuarioReportado.toLowerCase();
							int n=0;
							ArrayList<String> cantreports = new ArrayList<String>();
							for(String key : reports.getConfigurationSection(path).getKeys(false)) {
								cantreports.add(key);
								n++;
							}
							String numero=n+"";
							
							jugador.sendMessage(ChatColor.DARK_AQUA+"<-------"+ChatColor.DARK_RED+"["+ChatColor.RED+"EasyReports"+ChatColor.DARK_RED+"]"+ChatColor.DARK_AQUA+"------->");
							jugador.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Messages.reportedUser").replaceAll("%total%", numero)).replaceAll("%user%", usuarioReportado));
							jugador.sendMessage("");
							// One report shows lowLevel, two or three show mediumLevel, and any
							// other count, such as four or more, shows highLevel.
							if(n==1) {
								jugador.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Messages.reportsLevel"))+" "+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.lowLevel")));
								jugador.sendMessage("");
								jugador.sendMessage(ChatColor.DARK_AQUA+"<-------------------------->");
							}else if(n>1 && n<=3) {
								jugador.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Messages.reportsLevel"))+" "+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.mediumLevel")));
								jugador.sendMessage("");
								jugador.sendMessage(ChatColor.DARK_AQUA+"<-------------------------->");
							}else {
								jugador.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Messages.reportsLevel"))+" "+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.highLevel")));
								jugador.sendMessage("");
								jugador.sendMessage(ChatColor.DARK_AQUA+"<-------------------------->");
							}
						}else {
							jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.userNotReported").replace("%user%", usuarioReportado)));
							return true;
						}
					}else if(args.length==3) {
						String usuarioReportado=args[1].toLowerCase();
						String reporte=args[2];
						
						if(reports.contains("Reports."+usuarioReportado)) {
							String path = "Reports."+usuarioReportado+"."+reporte;
							// The user section is checked first, so a missing user and a missing
							// report number produce different messages.
							if(reports.contains(path)) {

								jugador.sendMessage(ChatColor.DARK_AQUA+"<-------"+ChatColor.DARK_RED+"["+ChatColor.RED+"EasyReports"+ChatColor.DARK_RED+"]"+ChatColor.DARK_AQUA+"------->");
								jugador.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Messages.reportNumber").replaceAll("%report%", reporte)));
								jugador.sendMessage("");
								// The reportedBy text is followed by the reporter's name in gold,
								// and the stored reason follows on its own grey line.
								jugador.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Messages.reportedBy")+" "+ChatColor.GOLD+reports.getString(path+".reported-by")));
								jugador.sendMessage(ChatColor.GRAY+reports.getString(path+".report"));
								jugador.sendMessage(ChatColor.DARK_AQUA+"<-------------------------->");
							}else {
								jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.reportNotExists")));
								return true;
							}
						}else {
							jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.userNotReported").replace("%user%", usuarioReportado)));
							return true;
						}
					}else {
						jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.errorCheck")));
						return true;
					}
				}else if(args[0].equalsIgnoreCase("report")) {
					
					// A report needs a target and at least one word of reason, so one or two
					// arguments both get errorReport.
					if(args.length==1) {
						jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.errorReport")));
						return true;
					}
					String usuarioReportado=args[1];
					String usuario=jugador.getName();
					String reporte="";
					
					if(args.length==2) {
						jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.errorReport")));
						return true;
					}
					
					// The target must be an online player, because it is looked up among connected
					// players and is sent a message below.
					Player reportado = Bukkit.getPlayer(usuarioReportado);
					if(reportado==null) {
						jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.userNotOnline").replace("%user%", usuarioReportado)));
						return true;
					}
					// From here on the target's full name is used, as the typed one may be only its start.
					usuarioReportado=reportado.getName();
					
					// The target's name is compared with the sender's own name, ignoring case.
					if(usuarioReportado.toLowerCase().equals(usuario.toLowerCase())) {
						jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.reportSelf")));
						return true;
					}
					
					// Every argument after the target is joined with single spaces into the
					// reason, so "/erp report Bob spam in chat" stores "spam in chat".
					for(int i=2;i<args.length;i++) {
						if(reporte.isEmpty()) {
							reporte=args[i];
						}else {
							reporte=reporte+" "+args[i];
						}
					}
					
					// Entries go under the lowercased name, while messages use the exact case
					// returned by getName.
					String path = "Reports."+usuarioReportado.toLowerCase()+".";
					// i walks the numbered slots from 1, and reportesRepetidos counts the slots
					// this sender has already filed against the same target.
					int i=1;
					int reportesRepetidos=0;
					// The limit on reports from one sender against one target is read as a string
					// and parsed, so a non-numeric value makes Integer.valueOf throw
					// NumberFormatException.
					String limiteReportes=config.getString("Config.reports-by-player");
					int limiteReportesInt=Integer.valueOf(limiteReportes);
					
					while(i!=-1) {		
						// Sound names and pitches are parsed again on each pass; a name that is
						// not a Sound constant makes Sound.valueOf throw IllegalArgumentException
						// even when that sound is disabled.
						Sound sound = Sound.valueOf(config.getString("Config.report-sound.name"));
						Sound soundfallo = Sound.valueOf(config.getString("Config.report-sound-error.name"));
						Sound soundreportado = Sound.valueOf(config.getString("Config.reported-user-sound.name"));
						
						String pitch=config.getString("Config.report-sound.pitch");
						String pitchfallo=config.getString("Config.report-sound-error.pitch");
						String pitchreport=config.getString("Config.reported-user-sound.pitch");
						
						float pitchf=Float.valueOf(pitch);
						float pitchfallof=Float.valueOf(pitchfallo);
						float pitchreportf=Float.valueOf(pitchreport);
						
						
						if(reports.contains(path+i)) {
							// The stored reporter is compared with the sender's current name using
							// case-sensitive equals.
							if(reports.getString(path+i+".reported-by").equals(usuario)) {
								// The limit is checked as matches are found. With a limit of 2 and
								// slots 1 and 3 filed by this sender, the second match at slot 3
								// rejects the report; a limit of 0 or below rejects on the first
								// match.
								if(++reportesRepetidos >= limiteReportesInt) {
									jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.reportAlreadyMade")));
									// A sound plays only when its enabled value reads back as
									// exactly "true"; the volume is fixed at 10.
									if("true".equals(config.getString("Config.report-sound-error.enabled"))) {
										jugador.playSound(jugador.getLocation(), soundfallo, 10, pitchfallof);
									}	
									break;
								}
							}			
						}else {
							// The first missing number becomes the new entry, so with slots 1 to 3
							// taken the report is stored at 4.
							reports.set(path+i+".report", reporte);
							reports.set(path+i+".reported-by", usuario);
							jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.reportCorrect")));
							if("true".equals(config.getString("Config.report-sound.enabled"))) {
								jugador.playSound(jugador.getLocation(), sound, 10, pitchf);
							}
							reportado.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.reportMessage").replaceAll("%user%", usuario)));
							if("true".equals(config.getString("Config.reported-user-sound.enabled"))) {
								reportado.playSound(reportado.getLocation(), soundreportado, 10, pitchreportf);
							}
							plugin.saveConfig();
							plugin.saveReports();
							// Setting i to -2 lets the i++ below make it -1, which ends the while
							// loop once the report is stored.
							i=-2;
						}
						i++;
					}
					
				}else {
					// Any first argument not matched above gets commandNotExists.
					jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.commandNotExists")));
					return true;
				}
			}else {
				// With no arguments the same listing as "/erp help" is shown, behind the same
				// easyreports.help check.
				if(!jugador.hasPermission("easyreports.help") && jugador.isOp() == false) {
					jugador.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.errorReport")));
					return true;
				}
				
				jugador.sendMessage(ChatColor.DARK_AQUA+"<-------"+ChatColor.DARK_RED+"["+ChatColor.RED+"EasyReports"+ChatColor.DARK_RED+"]"+ChatColor.DARK_AQUA+"------->");
				jugador.sendMessage(ChatColor.GOLD+"/erp help"+ChatColor.GRAY+" -> "+ChatColor.WHITE+ChatColor.ITALIC+"Shows this message");
				jugador.sendMessage(ChatColor.GOLD+"/erp report <user> <reason>"+ChatColor.GRAY+" -> "+ChatColor.WHITE+ChatColor.ITALIC+"Report a user");
				jugador.sendMessage(ChatColor.GOLD+"/erp check <user> <report-number>"+ChatColor.GRAY+" -> "+ChatColor.WHITE+ChatColor.ITALIC+"Allows to check all reports of a player");
				jugador.sendMessage(ChatColor.GOLD+"/erp delete <user> <report-number>"+ChatColor.GRAY+" -> "+ChatColor.WHITE+ChatColor.ITALIC+"Allows to delete reports of a player");
				jugador.sendMessage(ChatColor.GOLD+"/erp info"+ChatColor.GRAY+" -> "+ChatColor.WHITE+ChatColor.ITALIC+"Shows plugin info");
				jugador.sendMessage(ChatColor.GOLD+"/erp reload"+ChatColor.GRAY+" -> "+ChatColor.WHITE+ChatColor.ITALIC+"Reload the config");
			}
		}else {
			// Non-player senders get consoleCommand and a false return.
			sender.sendMessage(nombre+ChatColor.translateAlternateColorCodes('&', config.getString("Messages.consoleCommand")));
			return false;
		}
		return true;
	}

}
