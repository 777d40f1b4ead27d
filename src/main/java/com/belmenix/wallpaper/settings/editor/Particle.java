/*
 * Holds a theme's particle settings (a bubble style id, a particle count, a size and a pulse
 * switch) with plain getters and setters and a copy method.
 */
package com.belmenix.wallpaper.settings.editor;

import java.io.Serializable;

public class Particle implements Serializable {

	public static final long serialVersionUID = -403250971532460L;
	/**
	 * A bubble item id: SettingsConfiguration.randomizeParticles picks it from owned theme
	 * packages, and getParticlePackage looks its package up again.
	 */
	public int particleStyle;
	public int particleAmount;
	public boolean pulseEnable;
	public float particleSize;

	public Particle() {
		super();
	}

	public Particle(int particleStyle, int particleAmount, boolean pulseEnable, float particleSize) {
		super();
		this.particleStyle = particleStyle;
		this.particleAmount = particleAmount;
		this.pulseEnable = pulseEnable;
		this.particleSize = particleSize;
	}

	public int getParticleStyle() {
		return particleStyle;
	}

	public void setParticleStyle(int particleStyle) {
		this.particleStyle = particleStyle;
	}

	public int getParticleAmount() {
		return particleAmount;
	}

	public void setParticleAmount(int particleAmount) {
		this.particleAmount = particleAmount;
	}

	public boolean isPulseEnable() {
		return pulseEnable;
	}

	public void setPulseEnable(boolean pulseEnable) {
		this.pulseEnable = pulseEnable;
	}

	public float getParticleSize() {
		return particleSize;
	}

	public void setParticleSize(float particleSize) {
		this.particleSize = particleSize;
	}

	@Override
	public Object clone() {
		// Copies through the constructor rather than super.clone, so it works without implementing
		// Cloneable.
		return new Particle(particleStyle, particleAmount, pulseEnable, particleSize);
	}
}
