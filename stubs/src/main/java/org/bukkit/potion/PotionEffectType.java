// Stand-in for the Bukkit 1.8.8 API (not the real one): the potion effects that NoHacks reads.
package org.bukkit.potion;

public enum PotionEffectType {
	SPEED, SLOW
}
