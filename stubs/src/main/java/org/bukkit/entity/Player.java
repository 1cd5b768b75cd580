// Stand-in for the Bukkit API's Player: a named sender who may be an op.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	public boolean op;

	public Player(String name){
		super(name);
	}

	public boolean isOp(){
		return op;
	}

	public boolean hasPermission(String permission){
		return op && "op".equals(Bukkit.getServer().permissionDefault(permission));
	}
}
