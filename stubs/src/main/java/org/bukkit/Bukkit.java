// Stand-in for the Bukkit API's Bukkit: hands out the stand-in server and its console.
package org.bukkit;

import org.bukkit.command.CommandSender;

public final class Bukkit {
	static Server server;

	public static Server getServer(){
		return server;
	}

	public static CommandSender getConsoleSender(){
		return server.console;
	}
}
