// Stand-in for the Bukkit API's CommandSender: the console or a player; prints what it is sent with its name.
package org.bukkit.command;

public class CommandSender {
	private final String name;

	public CommandSender(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public void sendMessage(String message){
		System.out.println("[" + name + "] " + message);
	}
}
