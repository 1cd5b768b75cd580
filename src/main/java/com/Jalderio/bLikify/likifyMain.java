/*
 * Bukkit plugin that lets one player at a time earn a reward for liking a page. /like claims the
 * single slot in current and sets update, so the asynchronous checker, started every 50 ticks,
 * begins feeding like counts into recordLike. recordLike takes the first count as a baseline. On a
 * change, it runs the configured console commands and stores the player's name so that player is
 * not rewarded again. A self-rescheduling one-second task counts down 30 seconds. A timeout, a
 * reward or a cancel sets terminate, which the checker's next callback turns into update = false.
 */
package com.Jalderio.bLikify;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class likifyMain extends JavaPlugin{
	public FileConfiguration config;
	public File configLoc;
	/**
	 * Player currently holding the liking slot; null means the slot is free.
	 */
	public Player current = null;
	/**
	 * Zero means no baseline has been taken yet for the current attempt.
	 */
	public int likesAtStart = 0;
	
	public boolean update = false;
	public boolean terminate = false;
	public void onEnable(){
		
		// Config
		configLoc = new File(getDataFolder(), "config.yml");
		// An empty file is created so that load below finds a file on first start.
		if(!configLoc.exists()){
			configLoc.getParentFile().mkdirs();
			try {
				configLoc.createNewFile();
			} catch (IOException e){
				e.printStackTrace();
			}
		}

		config = new YamlConfiguration();
		try {
			config.load(configLoc);
		} catch (IOException | InvalidConfigurationException e) {
			e.printStackTrace();
			// Nulling config lets onDisable skip saving after a failed load.
			config = null;
			Bukkit.getServer().getPluginManager().disablePlugin(this);
			return;
		}

		// Validate data
		
		if(!config.contains("url")) {
			// Only missing keys get placeholder values; the save below writes them out so they can
			// be edited.
			config.set("url", "https://www.facebook.com/<YOURPAGEHERE>");
		}
		
		if(!config.contains("name")) {
			config.set("name", "<TextAfterPages>");
		}
		
		if(!config.contains("commandsToRun")) {
			List<String> commands = new ArrayList<String>();
			commands.add("say %p has just voted at our facebook page!");
			commands.add("say They received a great reward, and you could too!");
			commands.add("say Simply type &a/like");
			config.set("commandsToRun", commands);
		}
		
		if(!config.contains("thoseWhoHaveLiked")) {
			List<String> already = new ArrayList<String>();
			config.set("thoseWhoHaveLiked", already);
		}
		
		try {
			config.save(configLoc);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Start task
		new likeCheckTask(this).runTaskTimerAsynchronously(this, 50, 50);
		
	}
	
	public void onDisable(){
		if(config == null) return;
		try {
			config.save(configLoc);
		} catch (IOException e) {
			getLogger().severe("Error saving configuration");
			e.printStackTrace();
		}
	}
	
	/**
	 * Example: first call with 100 stores the baseline and returns; a later 100 also returns; 101
	 * rewards current.
	 */
	public void recordLike(int clike){
		if(current == null) return;
		
		if(likesAtStart == 0) likesAtStart = clike;
		if(likesAtStart == clike) return;
		
		List<String> thoseWho = config.getStringList("thoseWhoHaveLiked");
		// A name already on the list clears the slot without running any commands.
		if(thoseWho.contains(current.getName())){
			current.sendMessage(ChatColor.RED + "We thank you for liking our page again!");
			current.sendMessage(ChatColor.RED + "Sadly, we can't let everyone make another facebook account to get double rewards");
			current = null;
			likesAtStart = 0;
			terminate = true;
			return;
		}
		thoseWho.add(current.getName());
		config.set("thoseWhoHaveLiked", thoseWho);
		
		
		for(String s : config.getStringList("commandsToRun")){
			String real = s;
			// Commands run as the console; "say %p has just voted..." for player Alex becomes "say
			// Alex has just voted...".
			if(real.contains("%p")) real = real.replace("%p", current.getName());
			Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), real);
		}
		current = null;
		likesAtStart = 0;
		// terminate makes the checker's callback clear update, so polling stops after this reward.
		terminate = true;
		
		try {
			config.save(configLoc);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(!cmd.getName().equalsIgnoreCase("like")) return false;
		
		if(!(sender instanceof Player)){
			sender.sendMessage("Console, you can't like the server");
			return true;
		}
		
		Player player = (Player) sender;
			
		if(args.length != 0){

			// Parse args here
			if(args[0].equalsIgnoreCase("cancel")){
				// Without permission, the command still returns true, with no message.
				if(player.isOp() || player.hasPermission("blikify.cancel")){
					// terminate is set even when nobody is liking, so a stale update flag is still
					// cleared on the next check.
					terminate = true;
					if(current == null) {
						player.sendMessage(ChatColor.GOLD + "No one is liking right now");
						return true;
					}
					current.sendMessage(ChatColor.GOLD + "Your chance to like has been cancelled by " + player.getName());
					player.sendMessage(ChatColor.GOLD + "Like reset!");
					
					current = null;
					likesAtStart = 0;
				}
				return true;
			} else if(args[0].equalsIgnoreCase("status")){
				if(current != null){
					player.sendMessage(current.getName() + " is liking our page right now");
					player.sendMessage("He/she has " + left + " seconds left to finish the like");
					return true;
				} else {
					player.sendMessage("No one is liking right now. Feel free to!");
				}
				
				return true;
			}
		}
		
		if(current != null){
			player.sendMessage(ChatColor.GOLD + "Someone is already trying to like the facebook page");
			player.sendMessage(ChatColor.GOLD + "Only one person can do it at a time");
			player.sendMessage(ChatColor.GOLD + "Try again in a little bit");
			return true;
		}
		
		// terminate is cleared so that a flag left by an earlier attempt cannot stop the new
		// polling at once.
		current = player;
		update = true;
		terminate = false;
		player.sendMessage(ChatColor.GOLD + ")-----------------------(");
		player.sendMessage(ChatColor.GOLD + "Like our facebook page");
		player.sendMessage(ChatColor.GOLD + "to get rewards in game!");
		player.sendMessage(ChatColor.GOLD + "Like the link below in 30 seconds");
		player.sendMessage(ChatColor.GOLD + "to get the reward");
		player.sendMessage(config.getString("url"));
		player.sendMessage(ChatColor.GOLD + ")-----------------------(");
		
		left = 30;
		// If a countdown chain is already alive, only left is refreshed; starting another chain
		// would make the count drop twice per second.
		if(running) return true;
		running = true;
		scheduleTimeout();
		
		return true;
	}
	
	/**
	 * True while a countdown chain exists; guards against scheduling a second one.
	 */
	boolean running = false;
	int left = 30;
	/**
	 * Each run is scheduled 20 ticks after the last, about one second apart. It decrements left
	 * and reschedules itself, so starting from 30 the thirtieth run reaches 0 and times the player
	 * out.
	 */
	public void scheduleTimeout(){
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
			public void run(){
				if(!running) return;
				
				// The slot was freed by a reward or cancel, so the chain ends and resets for the
				// next /like.
				if(current == null){
					running = false;
					left = 30;
					return;
				}
				
				left--;
				if(left == 0){
					current.sendMessage(ChatColor.GOLD + "You have run out of time to like our page");
					terminate = true;
					current = null;
					running = false;
					left = 30;
					likesAtStart = 0;
				} else {
					scheduleTimeout();
				}
			}
		}, 20);
	}
}
