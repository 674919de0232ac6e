// Stand-in for the Bukkit 1.8.8 API (not the real one): a player; what the plug-in does to him is printed.
package org.bukkit.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class Player extends Entity {
	// "op" or the one permission that the player is granted
	private final String grant;
	private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
	private boolean online = true, flying;
	private double health = 20;
	private Vector velocity = new Vector(0, 0, 0);

	public Player(String name, Location location, String grant) {
		super(name, EntityType.PLAYER, location);
		this.grant = grant;
	}

	public boolean isOnline() {
		return online;
	}

	public void teleport(Location location) {
		Bukkit.getServer().getPluginManager().callEvent(new PlayerTeleportEvent(this));
		setLocation(location);
		System.out.println(getName() + " teleported to " + location);
	}

	public void kickPlayer(String reason) {
		online = false;
		System.out.println(getName() + " kicked: " + reason);
	}

	public void sendMessage(String message) {
		System.out.println("[to " + getName() + "] " + message);
	}

	public boolean hasPermission(String name) {
		return "op".equals(grant) || name.equals(grant);
	}

	public boolean getAllowFlight() {
		return flying;
	}

	public boolean isFlying() {
		return flying;
	}

	// allows flight and flies, or neither
	public void setFlying(boolean flying) {
		// Also allows flight, unlike Bukkit, where allowFlight is set on its own and
		// setFlying(true) without it throws IllegalArgumentException.
		this.flying = flying;
	}

	public boolean hasPotionEffect(PotionEffectType type) {
		return effects.containsKey(type);
	}

	public Collection<PotionEffect> getActivePotionEffects() {
		return effects.values();
	}

	public void addPotionEffect(PotionEffect effect) {
		effects.put(effect.getType(), effect);
	}

	public double getHealth() {
		return health;
	}

	public void setHealth(double health) {
		this.health = health;
		System.out.println(getName() + " health " + health);
	}

	public double getMaxHealth() {
		// Fixed at 20, unlike Bukkit, where max health can be changed with setMaxHealth.
		return 20;
	}

	public void damage(double amount) {
		health = Math.max(0, health - amount);
	}

	public boolean isDead() {
		return health <= 0;
	}

	public Vector getVelocity() {
		return velocity.clone();
	}

	public void setVelocity(Vector velocity) {
		this.velocity = velocity.clone();
	}
}
