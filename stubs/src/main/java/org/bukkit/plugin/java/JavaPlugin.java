// Stand-in for the Bukkit 1.8.8 API (not the real one): a plug-in, with its config.yml in its data folder.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
	private File dataFolder;
	private FileConfiguration config;

	public void onEnable() {
	}

	// the server's part: give the plug-in its data folder, then enable it
	public void enable(File dataFolder) {
		this.dataFolder = dataFolder;
		onEnable();
	}

	public FileConfiguration getConfig() {
		if (config == null)
			config = new FileConfiguration(new File(dataFolder, "config.yml"), getClass().getResourceAsStream("/config.yml"));
		return config;
	}

	public void saveConfig() {
		getConfig().save(new File(dataFolder, "config.yml"));
	}
}
