/*
 * Main Bukkit plugin class. On enable it logs to the console, attaches executors to the "erp" and
 * "report" commands, writes default reports.yml and config.yml when they are missing, registers a
 * join listener and fetches the published version. It holds two YAML stores, reports and players,
 * that load on first access and have their own save methods. Commands and listeners get this
 * instance so they can reach those stores.
 */
package me.dralatro;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;

import me.dralatro.comandos.Comando;
import me.dralatro.comandos.Report;
import me.dralatro.eventos.PlayerJoin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Principal extends JavaPlugin{
	
	/**
	 * Read while the plugin object is built, so version and nombre are fixed from plugin.yml
	 * before onEnable runs.
	 */
	PluginDescriptionFile pdfFile = getDescription();
	public String version = pdfFile.getVersion();
	private FileConfiguration reports = null;
	private File reportsFile = null;
	private FileConfiguration players = null;
	private File playersFile = null;
	/**
	 * Starts equal to the running version and is replaced only when checkUpdate reads a line.
	 */
	public String latestversion = version;
	/**
	 * Console prefix: the plugin name in red inside dark red brackets, then a space.
	 */
	public String nombre = ChatColor.DARK_RED + "[" + ChatColor.RED + this.pdfFile.getName() + ChatColor.DARK_RED + "] ";
	
	@Override
	public void onEnable() {	
		
		Bukkit.getConsoleSender().sendMessage(nombre + ChatColor.YELLOW + "Has been enabled! " + ChatColor.WHITE + "Version: " + pdfFile.getVersion());
		Bukkit.getConsoleSender().sendMessage(nombre + ChatColor.YELLOW + "Thanks for using my plugin!  " + ChatColor.WHITE + "~PluginDev");
		
		// checkUpdate runs last, so a slow network read (up to 5000 ms to connect plus 5000 ms to
		// read) comes after the commands, files and listener are set up.
		registerCommands();
		registerReports();
		registerConfig();
		registerEvents();
		checkUpdate();
	
	}
	
	@Override
	public void onDisable() {
		
		Bukkit.getConsoleSender().sendMessage(nombre + ChatColor.YELLOW + "Has been disabled! " + ChatColor.WHITE + "Version: " + pdfFile.getVersion());
		
	}
	
	public void registerCommands(){
		// Each executor receives this plugin so it can use getReports, getPlayers and the version
		// fields.
		getCommand("erp").setExecutor(new Comando(this));
		getCommand("report").setExecutor(new Report(this));
	}
	
	public void registerEvents(){
		getServer().getPluginManager().registerEvents(new PlayerJoin(this), this);
	}
	
	public void checkUpdate(){
		// The published version is the first line served at Config.update-url. When it can't be
		// read, latestversion stays the running version, so no reminder is shown.
		try
		{
			URLConnection connection = new URL(getConfig().getString("Config.update-url")).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF8"));
			this.latestversion = reader.readLine();
			reader.close();
		} catch (IOException e) {
			Bukkit.getConsoleSender().sendMessage(nombre + ChatColor.RED + "Could not check for updates: " + e);
		}
	}
	
	public void registerConfig(){
		File config = new File(this.getDataFolder(), "config.yml");
		if (!config.exists())
		{
			// Copies the bundled config.yml defaults into the file only when none exists, so an
			// edited config is left as it is.
			getConfig().options().copyDefaults(true);
			saveConfig();
		}
	}
	
	public void registerReports(){
    	reportsFile = new File(getDataFolder(), "reports.yml");
	    if (!(reportsFile.exists()))
	    {
	      // getReports loads an empty configuration with the bundled defaults attached, and
	      // copyDefaults lets the save write those defaults to disk.
	      getReports().options().copyDefaults(true);
	      saveReports();
	    }
	}
	
	public void saveReports()
	{
		try
		{
			// Needs reports and reportsFile to be set first by getReports or reloadReports;
			// registerReports does this in onEnable.
			this.reports.save(this.reportsFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public FileConfiguration getReports()
	{
		if (this.reports == null) {
			reloadReports();
		}
		return this.reports;
	}
	
	public void reloadReports()
	{
		// The file path is set only on the first load, and later reloads reuse it.
		if (this.reports == null)
		{
			this.reportsFile = new File(getDataFolder(), "reports.yml");
		}
		this.reports = YamlConfiguration.loadConfiguration(this.reportsFile);
	  
		// The bundled reports.yml becomes the defaults, so lookups fall back to it for keys
		// missing on disk.
		try (Reader defConfigStream = new InputStreamReader(getResource("reports.yml"), "UTF8"))
		{
			if (defConfigStream != null)
			{
				YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
				this.reports.setDefaults(defConfig);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void savePlayers()
	{
		try
		{
			// Needs getPlayers to have run first, because players and playersFile are set only
			// there.
			this.players.save(this.playersFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public FileConfiguration getPlayers()
	{
		// players.yml lists the lowercased names of everyone who has joined; loaded on first access.
		if (this.players == null) {
			this.playersFile = new File(getDataFolder(), "players.yml");
			this.players = YamlConfiguration.loadConfiguration(this.playersFile);
		}
		return this.players;
	}
	
}
