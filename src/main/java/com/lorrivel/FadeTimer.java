package com.lorrivel;

/**
 * Two complementary fades driven by one progress value. The primary level rises toward its
 * maximum while the target is true, and the secondary (title) fade falls toward its minimum; a
 * false target reverses both.
 */
public class FadeTimer {
    protected float min = 0.0f;
    protected float max = 1.0f;
    protected float speed = 1.0f;
    /**
     * 0 shows only the secondary fade, 1 only the primary one.
     */
    protected float progress = 0.0f;

    /**
     * Moves the progress by speed per second toward 1 (target true) or 0.
     */
    public void update(boolean target, float dt) {
        if (target) {
            progress = Math.min(1.0f, progress + speed * dt);
        } else {
            progress = Math.max(0.0f, progress - speed * dt);
        }
    }

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getLevel() {
        return min + (max - min) * progress;
    }

    public float getTitleFade() {
        return min + (max - min) * (1.0f - progress);
    }

    /**
     * The primary level is above its floor.
     */
    public boolean isVisible() {
        return progress > 0.0f;
    }

    /**
     * The secondary fade is above its floor.
     */
    public boolean isSecondary() {
        return progress < 1.0f;
    }
}
