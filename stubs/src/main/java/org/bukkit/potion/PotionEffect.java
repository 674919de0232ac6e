// Stand-in for the Bukkit 1.8.8 API (not the real one): a potion effect on a player.
package org.bukkit.potion;

/**
 * No duration: an effect never wears off here, unlike Bukkit.
 */
public class PotionEffect {
	private final PotionEffectType type;
	private final int amplifier;

	public PotionEffect(PotionEffectType type, int amplifier) {
		this.type = type;
		this.amplifier = amplifier;
	}

	public PotionEffectType getType() {
		return type;
	}

	public int getAmplifier() {
		return amplifier;
	}
}
