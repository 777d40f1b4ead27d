/*
 * A single particle reused from the emitter's pool. spawn resets its motion, life and rotation.
 * update advances it by one time step using the owning emitter's gravity and flags. draw writes it
 * as a quad into a LineBuffer, applying fades and density culling. isDead tells the emitter when
 * to put it back in the pool.
 */
package com.lorrivel;

import java.util.Random;

public class Particle2 {
	final ParticleEmitter emitter;
	public float posX, posY, velocityX;
	public float velocityY, decayRate, size;
	public float life, alpha, wobbleX, wobbleY;
	public float wobbleFrequency, age, angle;
	public float spin, rotationRange, rotationFactor;
	public float startAngle, targetAngle;
	public float renderAngle, elapsed;
	public int seed;

	public Particle2(ParticleEmitter parent) {
		emitter = parent;
		startAngle = 0.0F;
		renderAngle = 0.0F;
		targetAngle = 0.0F;
		elapsed = 0.0F;
		// The seed stays the same across respawns. draw uses it to choose density culling and size
		// multipliers, and the emitter uses it to choose a texture-swap delay.
		seed = new Random().nextInt(65536);
	}

	public void spawn(float x, float y, float velocityX, float velocityY,
			float decayRate, float alpha, float size, float wobbleX,
			float wobbleY, float wobbleFrequency, float rotation, float spin,
			float rotateRange, float rotateFactor) {
		life = 1.0F;
		posX = x;
		posY = y;
		this.velocityX = velocityX;
		this.velocityY = velocityY;
		this.decayRate = decayRate;
		this.size = size;
		this.alpha = alpha;
		this.wobbleX = wobbleX;
		this.wobbleY = wobbleY;
		this.wobbleFrequency = wobbleFrequency;
		age = 0.0F;
		angle = rotation;
		renderAngle = rotation;
		startAngle = rotation;
		targetAngle = rotation;
		this.spin = spin;
		rotationRange = rotateRange;
		rotationFactor = rotateFactor;
		elapsed = 0.0F;
	}

	public void update(float delta) {
		elapsed += delta;
		life -= delta * decayRate;
		float deltaX = delta * velocityX;
		float deltaY = delta * velocityY;
		if (emitter.linearPath)
			deltaY = 0.0F - delta * velocityY;
		// The step is rotated by the emitter's gravity vector. With the default (0, 1) it is
		// unchanged. With (1, 0), an X step dx moves posY by -dx and a Y step dy moves posX by dy.
		// With linearPath the Y step is negated first.
		posX += deltaX * emitter.gravityY + deltaY * emitter.gravityX;
		posY += deltaY * emitter.gravityY - deltaX * emitter.gravityX;
		age += delta;
		angle += delta * spin;
		if (angle > 360.0F)
			angle -= 360.0F;
		if (angle < -360.0F)
			angle += 360.0F;
		// The target swings around angle by rotationRange times the cosine of (1 - life) *
		// rotationFactor degrees. For example, range 20, factor 180 and life 0.5 give angle + 20 *
		// cos 90°, which is just angle.
		if ((emitter.spins) || (emitter.oscillates))
			targetAngle = angle
					+ (float) Math.cos((1 - life) * rotationFactor
							* 3.141592653589793D / 180.0D) * rotationRange;
		else
			targetAngle = 0.0F;
		// Blend from the start angle to the target angle during the first second.
		if (elapsed > 1.0F) {
			renderAngle = targetAngle;
		} else {
			float startPart = (1 - elapsed) * startAngle;
			renderAngle = elapsed * targetAngle + startPart;
		}
	}

	public boolean draw(LineBuffer group, float multiplier) {
		boolean drawn = true;
		// seed % 100 / 99 spreads particles over 0..1. With density 0.5, seeds whose % 100 is 50
		// or more (50/99 ≈ 0.505) are hidden and the rest are drawn. A culled particle adds
		// nothing and returns false.
		if ((emitter.currentDensity < 1.0F)
				&& (seed % 100 / 99.0F > emitter.currentDensity)) {
			drawn = false;
		} else {
			// The particle fades in at the start of its life and out at the end. With fadeRatio
			// 0.2, life 0.95 gives 0.25 and life 0.1 gives 0.5.
			float fadeOut = life < emitter.fadeRatio ? life
					/ emitter.fadeRatio : 1.0F;
			float fade = life > 1.0F - emitter.fadeRatio ? (1.0F - life)
					/ emitter.fadeRatio : fadeOut;
			float size = this.size * emitter.currentScale;
			float opacity = fade * (alpha * multiplier);
			if (emitter.sizeMultipliers != null) {
				int seedIndex = seed % emitter.sizeMultipliers.length;
				size *= (0.7F + emitter.sizeMultipliers[seedIndex] * 0.7F);
				opacity *= Math.min(
						1.0F,
						0.9F + 0.1F
								* emitter.sizeMultipliers[seedIndex]);
			}
			if ((emitter.spins) || (emitter.oscillates)
					|| (renderAngle != 0.0F)) {
				float angleRender = renderAngle;
				float yWobble = wobbleY
						* (float) Math.sin(age * wobbleFrequency);
				float posXrend = posX + wobbleX
						* (float) Math.sin(age * wobbleFrequency)
						+ emitter.tiltX * this.size;
				float posYrend = posY + yWobble + emitter.tiltY * this.size;
				// cosA/sinA form the half-size vector along the angle, and cosB/sinB the half-size
				// vector at 90 degrees to it. The four corners are the center minus or plus
				// combinations of the two.
				float cosA = 0.5F
						* size * (float) Math.cos(angleRender * 3.141592653589793D / 180.0D);
				float sinA = 0.5F
						* size * (float) Math.sin(angleRender * 3.141592653589793D / 180.0D);
				float cosB = 0.5F
						* size * (float) Math.cos((90.0F + angleRender)
								* 3.141592653589793D / 180.0D);
				float sinB = (float) Math.sin((90.0F + angleRender)
								* 3.141592653589793D / 180.0D)
						* (size * 0.5F);
				group.addRotatedQuad(posXrend - cosA - cosB, posYrend - sinA
						- sinB, posXrend + cosA - cosB, posYrend
						+ sinA - sinB, posXrend + cosA + cosB,
						posYrend + sinA + sinB, posXrend - cosA + cosB,
						posYrend - sinA + sinB, opacity);
			} else {
				QuadInstance quad = MassQuadDrawer.obtain();
				if (quad != null) {
					quad.set(posX + wobbleX
							* (float) Math.sin(age * wobbleFrequency)
							+ emitter.tiltX * this.size,
							posY + wobbleY
									* (float) Math.sin(age
											* wobbleFrequency) + emitter.tiltY
									* this.size, opacity, size, size);
					group.add(quad);
				}
				MassQuadDrawer.recycle(quad);
			}
		}
		return drawn;
	}

	public boolean isDead() {
		// A particle is dead once life drops below 0 or it lies more than one bounds length
		// outside 0..bounds plus 1.5 sizes. With boundsX 1 and size 0.2, that is posX below -1.3
		// or above 2.3.
		if ((life < 0.0F)
				|| (posX + size * 1.5F < -emitter.boundsX)
				|| (posX - size * 1.5F > 2.0F * emitter.boundsX)
				|| (posY + size * 1.5F < -emitter.boundsY)
				|| (posY - size * 1.5F > 2.0F * emitter.boundsY)) {
			return true;
		}
		return false;
	}
}
