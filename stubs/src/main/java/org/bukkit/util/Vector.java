// Stand-in for the Bukkit 1.8.8 API (not the real one): a velocity.
package org.bukkit.util;

public class Vector {
	private double x, y, z;

	public Vector(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector add(Vector o) {
		x += o.x;
		y += o.y;
		z += o.z;
		return this;
	}

	public Vector setY(double y) {
		this.y = y;
		return this;
	}

	public Vector clone() {
		return new Vector(x, y, z);
	}
}
