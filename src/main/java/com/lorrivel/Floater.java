package com.lorrivel;

import android.util.Pair;

/**
 * A text label that wanders around a layout point, or follows a parent floater at an offset.
 */
public interface Floater {

    void setParent(Floater parent, float offsetX, float offsetY);

    /**
     * Origin of the layout point and the half-width and half-height it wanders in.
     */
    void setBounds(float originX, float originY, float width, float height);

    Pair<Float, Float> getPosition();

    void setAccel(float accel);

    void setDampingAndScale(float damping, float scale);

    void update(float dt);

    void draw(ShaderProgram2 program, float[] viewMatrix, float aspect, float edgeMargin, float alpha);

    float getOriginX();

    float getOriginY();

    float getX();

    float getY();

    float getOvershoot();

    float getWidth();

    float getHeight();

    float getDamping();

    float getScale();

    float getVelocityX();

    float getVelocityY();

    float getTargetX();

    float getTargetY();

    float getMaxVelocity();

    float getOffsetX();

    float getOffsetY();

    float getAccel();

    Floater getParent();

    /**
     * Y translation of the last drawn model matrix.
     */
    float getModelY();

    /**
     * Y scale of the last drawn model matrix.
     */
    float getModelScaleY();
}
