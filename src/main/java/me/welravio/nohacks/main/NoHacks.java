/*
 * Sets the plugin up on enable: it saves the default config, keeps the console sender in a static
 * field, gives PlayerTools this instance, then registers each check listener only if its config
 * toggle is true, and always registers Tools.
 */
package me.welravio.nohacks.main;

import me.welravio.nohacks.checks.Tools;
import me.welravio.nohacks.checks.combat.Reach;
import me.welravio.nohacks.checks.movement.Fly;
import me.welravio.nohacks.checks.movement.Speed;
import me.welravio.nohacks.checks.movement.Teleport;
import me.welravio.nohacks.checks.movement.Velocity;
import me.welravio.nohacks.tools.PlayerTools;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class NoHacks extends JavaPlugin {
	public static ConsoleCommandSender con;
	public static String pre = "NoHacks> ";
	
	public void onEnable() {
		// Copying defaults before saveConfig writes any missing keys into the file, so the module
		// toggles exist on first run.
		this.getConfig().options().copyDefaults(true);
		saveConfig();
		
		//get the console sender for plugin messages
		con = Bukkit.getConsoleSender();
		con.sendMessage("NoHacks by ExampleDev");
		
		//init player tools
		new PlayerTools(this);
		
		//enable modules
		regMod(new Speed(this));
		regMod(new Velocity(this));
		regMod(new Teleport(this));
		regMod(new Reach(this));
		regMod(new Fly(this));
		
		//enable tools
		Bukkit.getServer().getPluginManager().registerEvents(new Tools(this), this);
	}
	
	//register a module
	private void regMod(Listener ls) {
		// The key comes from the listener's simple class name, so Speed reads "Speed.Enabled"; any
		// other value leaves the module unregistered.
		if (this.getConfig().getBoolean(ls.getClass().getSimpleName() + ".Enabled")) {
			Bukkit.getServer().getPluginManager().registerEvents(ls, this);
			con.sendMessage(pre + "enabled " + ls.getClass().getSimpleName());
		} else
			con.sendMessage(pre + "disabled " + ls.getClass().getSimpleName());
	}
}
