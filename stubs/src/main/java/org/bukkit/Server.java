// Stand-in for a Minecraft server: loads the plugin that plugin.yml names, ticks 20 times a second,
// runs its tasks and routes commands read one a line ("alice: /like" comes from player alice).
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	public final CommandSender console = new CommandSender("CONSOLE");
	public final JavaPlugin plugin;
	private final Map<String, Object> yml;
	private final Map<String, Player> players = new HashMap<>();
	private final Map<Long, List<Runnable>> tasks = new HashMap<>();
	private long now;
	private boolean enabled = true;

	public Server(File root) throws Exception {
		Bukkit.server = this;
		yml = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.dataFolder = new File(root, "plugins/" + yml.get("name"));
		plugin.onEnable();
	}

	public Server getScheduler(){
		return this;
	}

	public Server getPluginManager(){
		return this;
	}

	public void disablePlugin(JavaPlugin plugin){
		enabled = false;
		plugin.onDisable();
	}

	/**
	 * Always returns 0 here, whereas Bukkit returns the new task's id, or -1 if scheduling failed.
	 */
	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay){
		tasks.computeIfAbsent(now + delay, k -> new ArrayList<>()).add(task);
		return 0;
	}

	/**
	 * Runs the task at once on the caller's thread; Bukkit runs it on the next tick and returns a
	 * BukkitTask.
	 */
	public void runTask(JavaPlugin plugin, Runnable task){
		task.run();
	}

	public synchronized void tick(){
		List<Runnable> due = tasks.remove(++now);
		if(due == null) return;
		for(Runnable task : due){
			try {
				task.run();
			} catch(RuntimeException e){
				e.printStackTrace();
			}
		}
	}

	public Player player(String name){
		return players.computeIfAbsent(name, Player::new);
	}

	public Object permissionDefault(String permission){
		return ((Map<?, ?>) ((Map<?, ?>) yml.get("permissions")).get(permission)).get("default");
	}

	public synchronized boolean dispatchCommand(CommandSender sender, String line){
		String[] words = line.replaceFirst("^/", "").split(" ");
		// Only commands plugin.yml declares reach the plugin; other lines are printed as "name
		// ran: line" instead of run.
		if(enabled && ((Map<?, ?>) yml.get("commands")).containsKey(words[0])){
			return plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
		}
		if(sender == console && words[0].equals("op") && words.length == 2) player(words[1]).op = true;
		else System.out.println(sender.getName() + " ran: " + line);
		return true;
	}

	public synchronized void shutdown(){
		plugin.onDisable();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
		ticker.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
		Scanner in = new Scanner(System.in);
		String line;
		while(in.hasNextLine() && !(line = in.nextLine()).equals("stop")){
			String[] from = line.split(": ", 2);
			if(from.length == 2 && from[0].matches("\\w+")) server.dispatchCommand(server.player(from[0]), from[1]);
			else server.dispatchCommand(server.console, line);
		}
		ticker.shutdown();
		server.shutdown();
	}
}
