// Stand-in for the Minecraft server (Spigot 1.8.8), the host program, which is not rebuilt here: it loads the plug-in
// that plugin.yml names, gives it the data folder plugins/<name>, calls onEnable, then reads console lines, each a
// player's action or the passing of time (see README), and prints what the plug-in does.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private final World world = new World();
	private final Map<String, Player> players = new LinkedHashMap<>();

	public Server() {
		// Replaces any earlier server, unlike Bukkit.setServer, which throws
		// UnsupportedOperationException once a server is set.
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;)
			server.command(line);
	}

	public void start() throws Exception {
		Map<?, ?> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.enable(new File("plugins", (String) description.get("name")));
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Collection<Player> getOnlinePlayers() {
		Collection<Player> online = new ArrayList<>();
		for (Player player : players.values())
			if (player.isOnline())
				online.add(player);
		return online;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	// one console line; a line that can't be read is reported and skipped
	public void command(String line) {
		String[] word = line.trim().split("\\s+");
		try {
			switch (word[0]) {
			case "":
				break;
			case "join":
				players.put(word[1], new Player(word[1], location(word, 2), word.length > 5 ? word[5] : null));
				break;
			case "block":
				world.setType(Integer.parseInt(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3]), Material.valueOf(word[4]));
				break;
			case "move":
				Player player = player(word[1]);
				Location to = location(word, 2);
				pluginManager.callEvent(new PlayerMoveEvent(player, player.getLocation(), to));
				// The player ends at to whatever a listener did, since this move event cannot be
				// cancelled, unlike Bukkit's, where cancelling keeps him at from.
				player.setLocation(to);
				break;
			case "teleport":
				player(word[1]).teleport(location(word, 2));
				break;
			case "hit":
				hit(player(word[1]), player(word[2]));
				break;
			case "arrow":
				Player victim = player(word[1]);
				hit(new Entity("Arrow", EntityType.ARROW, victim.getLocation()), victim);
				break;
			case "pearl":
				pluginManager.callEvent(new PlayerInteractEvent(player(word[1]), new ItemStack(Material.ENDER_PEARL)));
				break;
			case "explode":
				pluginManager.callEvent(new EntityExplodeEvent(EntityType.valueOf(word[1]), location(word, 2)));
				break;
			case "die":
				Player dead = player(word[1]);
				dead.damage(dead.getHealth());
				pluginManager.callEvent(new PlayerDeathEvent(dead));
				break;
			case "effect":
				player(word[1]).addPotionEffect(new PotionEffect(PotionEffectType.valueOf(word[2]), Integer.parseInt(word[3])));
				break;
			case "fly":
				if (!word[2].matches("on|off"))
					throw new IllegalArgumentException("on or off, not " + word[2]);
				player(word[1]).setFlying(word[2].equals("on"));
				break;
			case "tick":
				for (int n = Integer.parseInt(word[1]); n > 0; n--)
					scheduler.tick();
				break;
			default:
				throw new IllegalArgumentException("unknown word " + word[0]);
			}
		} catch (RuntimeException e) {
			System.out.println("skipped '" + line + "': " + e.getMessage());
		}
	}

	private Location location(String[] word, int at) {
		return new Location(world, Double.parseDouble(word[at]), Double.parseDouble(word[at + 1]), Double.parseDouble(word[at + 2]));
	}

	private Player player(String name) {
		Player player = players.get(name);
		if (player == null || !player.isOnline())
			throw new IllegalArgumentException("no player " + name + " online");
		return player;
	}

	private void hit(Entity damager, Player victim) {
		EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, victim);
		pluginManager.callEvent(event);
		if (!event.isCancelled())
			victim.damage(1);
		System.out.println(damager.getName() + " hit " + victim.getName() + (event.isCancelled() ? ": cancelled" : ""));
	}
}
