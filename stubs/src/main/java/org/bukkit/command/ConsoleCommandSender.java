// Stand-in for the Bukkit 1.8.8 API (not the real one): the server's console, which prints what it is sent.
package org.bukkit.command;

public class ConsoleCommandSender {
	public void sendMessage(String message) {
		System.out.println(message);
	}
}
