/*
 * Moves a text label around a point and draws it through a TextRenderTarget. Without a parent,
 * update steers (currentX, currentY) toward a random target within plus or minus the bounds around
 * the origin, caps speed, decays velocity and retargets when near. With a parent, update copies
 * the parent's state plus an offset. draw and computeMatrix mirror the position through the origin
 * by overshoot, build translate-then-scale model and MVP matrices, and draw hands them to the
 * render target. setBounds must run before a parentless update, and modelMatrix and mvpMatrix hold
 * results of the latest draw or computeMatrix call, read by the matrix getters.
 */
package com.lorrivel;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Pair;

import java.util.Random;

public class BitmapTextFloater implements Floater {

    protected TextRenderTarget renderTarget;
    /**
     * update does not use damping; it divides a child's offset in draw and computeMatrix.
     * overshoot scales how far the drawn point is mirrored past the origin, and maxVelocity caps
     * speed.
     */
    protected float originX, originY, boundsWidth, boundsHeight, accel = 0.01f, damping = 0.2f, scale = 0.4f, currentX, currentY, velocityX = 0.0f, velocityY = 0.0f, targetX, targetY, overshoot = 1.5f, maxVelocity = 0.025f;


    protected Floater parent;
    protected float offsetX, offsetY;


    float[] modelMatrix = new float[16];
    float[] mvpMatrix = new float[16];

    /**
     * Lazily filled table of 10000 values from a time-seeded Random, one per instance, read in
     * order through randomIndex.
     */
    private float[] randomValues;
    private boolean targetSet = false;

    public BitmapTextFloater() {
        super();
        Log.d("BitmapTextFloater", "Create pair textFloater");
    }

    @Override
    public void setParent(Floater f, float offsetX, float offsetY) {
        parent = f;
        this.offsetX = offsetX;
        this.offsetY = offsetY;


    }

    public void setRenderTarget(TextRenderTarget target) {
        renderTarget = target;
    }

    @Override
    public void setBounds(float originX, float originY, float width, float height) {
        Logger.debug("BitmapTextFloater", "setBounds " + originX + " " + originY + " " + width + " " + height);
        targetSet = false;
        this.originX = originX;
        this.originY = originY;
        this.boundsWidth = width;
        this.boundsHeight = height;
        initPosition();
        pickTarget();
    }

    @Override
    public Pair<Float, Float> getPosition() {
        return new Pair<Float, Float>(currentX, currentY);
    }

    @Override
    public void setAccel(float accel) {
        this.accel = accel;
    }

    @Override
    public void setDampingAndScale(float damping, float scale) {
        this.damping = damping;
        this.scale = scale;
    }

    /**
     * Wraps to the start after 10000 values, so the sequence repeats.
     */
    public float nextRandom() {
        if (randomValues == null) {
            randomValues = new float[10000];
            Random random = new Random(System.currentTimeMillis());
            for (int i = 0; i < randomValues.length; i++) {
                randomValues[i] = random.nextFloat();
            }
        }
        if (randomIndex >= randomValues.length) {
            randomIndex = 0;
        }
        float rand = randomValues[randomIndex];
        randomIndex++;
        return rand;
    }

    private int randomIndex = 0;

    protected float randomAround(float value, float range) {
        // Maps [0, 1) onto value - range up to value + range; value 2, range 0.5 and a draw of
        // 0.25 give 2 - 0.25 = 1.75.
        return value + ((nextRandom() - 0.5f) * 2.0f * range);
    }

    protected void pickTarget() {
        targetX = randomAround(originX, boundsWidth);
        targetY = randomAround(originY, boundsHeight);
        Logger.trace("BitmapTextFloater", "Target set to " + targetX + "x" + targetY);

    }

    private void initPosition() {
        if (!targetSet){

            currentX = randomAround(originX, boundsWidth);
            currentY = randomAround(originY, boundsHeight);
            targetSet = true;
        }
    }

    @Override
    public void update(float dt) {
        if (parent == null) {
            float diffX = targetX - currentX;
            float diffY = targetY - currentY;
            float diff = (float) Math.sqrt(diffX * diffX + diffY * diffY);
            // Adds accel * dt along the unit vector to the target; a difference (3, 4) with accel
            // 0.01 and dt 1 adds (0.006, 0.008).
            velocityX += (diffX / diff) * accel * dt;
            velocityY += (diffY / diff) * accel * dt;
            float vel = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
            if (vel > maxVelocity) {
                velocityX *= (maxVelocity / vel);
                velocityY *= (maxVelocity / vel);
            }

            // The 0.95 decay is applied once per update regardless of dt, after the speed cap.
            velocityX *= 0.95f;
            velocityY *= 0.95f;

            currentX += velocityX * dt;
            currentY += velocityY * dt;

            // Uses the distance measured before this step; with bounds 1 by 0.5 a new target is
            // picked once within 0.2.
            if (diff < Math.max(boundsWidth, boundsHeight) * 0.2f) {
                pickTarget();
            }
        } else {
            // A child takes the parent's origin, position, overshoot and bounds plus its offset
            // each update and keeps no velocity of its own.
            this.originX = parent.getOriginX() + offsetX;
            this.originY = parent.getOriginY() + offsetY;
            this.currentX = parent.getX() + offsetX;
            this.currentY = parent.getY() + offsetY;
            this.overshoot = parent.getOvershoot();
            this.boundsWidth = parent.getWidth();
            boundsHeight = parent.getHeight();
        }


    }

    @Override
    public void draw(ShaderProgram2 shaderProgram2, float[] matrix, float aspect, float edgeMargin, float usedDepth) {
        if (renderTarget == null) {
            return;
        }
        float drawX, drawY;
        if (parent != null) {
            drawX = parent.getOriginX() - (parent.getX() - parent.getOriginX()) * (parent.getOvershoot()) + (offsetX * scale / damping);
            drawY = parent.getOriginY() - (parent.getY() - parent.getOriginY()) * (parent.getOvershoot()) + (offsetY * scale / damping);
        } else {
            drawX = originX - (currentX - originX) * (overshoot);
            drawY = originY - (currentY - originY) * (overshoot);
        }
        // Both uniforms are divided by scale because the model matrix scales the text by scale.
        if (shaderProgram2 instanceof WidthOffsetShaderProgram) {
            GLES20.glUniform1f(((WidthOffsetShaderProgram) shaderProgram2).widthHandle, aspect / scale);
            GLES20.glUniform1f(((WidthOffsetShaderProgram) shaderProgram2).offsetHandle, (2.0f * edgeMargin * aspect + drawX) / scale);
        }
        if (renderTarget != null) {
            drawQuad(renderTarget, matrix, drawX, drawY, scale, scale, usedDepth, shaderProgram2.positionHandle, shaderProgram2.texCoordHandle, shaderProgram2.mvpHandle);
        }

    }

    /**
     * Same placement as draw, filling modelMatrix and mvpMatrix without GL calls; a change to one
     * placement formula must be made in both.
     */
    public void computeMatrix(float[] matrix) {
        float drawX, drawY;
        if (parent != null) {
            drawX = parent.getOriginX() - (parent.getX() - parent.getOriginX()) * (parent.getOvershoot()) + (offsetX * scale / damping);
            drawY = parent.getOriginY() - (parent.getY() - parent.getOriginY()) * (parent.getOvershoot()) + (offsetY * scale / damping);
        } else {
            drawX = originX - (currentX - originX) * (overshoot);
            drawY = originY - (currentY - originY) * (overshoot);
        }
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, drawX, drawY, 0.0f);
        Matrix.scaleM(modelMatrix, 0, scale, scale, 1.0f);

        Matrix.multiplyMM(mvpMatrix, 0, matrix, 0, modelMatrix, 0);
    }

    /**
     * Model matrix is translate(offsetX, offsetY) then scale(widthScale, aspectScale, 1), so the
     * scale acts before the move; the product with the given matrix is uploaded to mvpHandle
     * before the target draws. These offsets are the drawn position, not the child offset fields.
     */
    protected void drawQuad(TextRenderTarget target, float[] offsetAndPerspectiveMatrix, float offsetX, float offsetY, float widthScale, float aspectScale, float depth, int positionHandle, int texCoordHandle, int mvpHandle) {
        // Setup matrices

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, offsetX, offsetY, 0.0f);
        Matrix.scaleM(modelMatrix, 0, widthScale, aspectScale, 1.0f);


        Matrix.multiplyMM(mvpMatrix, 0, offsetAndPerspectiveMatrix, 0, modelMatrix, 0);

        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        if (target != null)
            target.draw(positionHandle, texCoordHandle, depth);

    }

    /**
     * Returns the internal array, overwritten by the next draw or computeMatrix.
     */
    public float[] getMatrix() {
        return mvpMatrix;
    }

    @Override
    public float getOriginX() {
        return originX;
    }

    @Override
    public float getOriginY() {
        return originY;
    }

    @Override
    public float getX() {
        return currentX;
    }

    @Override
    public float getY() {
        return currentY;
    }

    @Override
    public float getOvershoot() {
        return overshoot;
    }

    @Override
    public float getWidth() {
        return boundsWidth;
    }

    @Override
    public float getHeight() {
        return boundsHeight;
    }

    @Override
    public float getDamping() {
        return damping;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public float getVelocityX() {
        return velocityX;
    }

    @Override
    public float getVelocityY() {
        return velocityY;
    }

    @Override
    public float getTargetX() {
        return targetX;
    }

    @Override
    public float getTargetY() {
        return targetY;
    }

    @Override
    public float getMaxVelocity() {
        return maxVelocity;
    }

    @Override
    public float getOffsetX() {
        return offsetX;
    }

    @Override
    public float getOffsetY() {
        return offsetY;
    }

    /**
     * Copies motion state, bounds and parent, but not renderTarget, the random table or targetSet.
     */
    public void copyFrom(Floater f) {
        originX = f.getOriginX();
        originY = f.getOriginY();
        boundsWidth = f.getWidth();
        boundsHeight = f.getHeight();
        accel = f.getAccel();
        damping = f.getDamping();
        scale = f.getScale();
        currentX = f.getX();
        currentY = f.getY();
        velocityX = f.getVelocityX();
        velocityY = f.getVelocityY();
        targetX = f.getTargetX();
        targetY = f.getTargetY();
        overshoot = f.getOvershoot();
        maxVelocity= f.getMaxVelocity();
        offsetX = f.getOffsetX();
        offsetY = f.getOffsetY();
        parent = f.getParent();
    }

    @Override
    public float getAccel() {
        return accel;
    }

    @Override
    public Floater getParent() {
        return parent;
    }

    // Y translation of the last model matrix, divided by its w component
    @Override
    public float getModelY() {
        // Before any draw or computeMatrix the matrix is all zeros, so element 15 is 0 and this
        // returns 0; after one it is 1 and this is the drawn y.
        return modelMatrix[15] > 0.0f ? 0.0f + modelMatrix[13] / modelMatrix[15] : 0.0f;
    }

    // Y scale of the last model matrix, divided by its w component
    @Override
    public float getModelScaleY() {
        // After translate and scale, element 5 equals scale.
        return modelMatrix[15] > 0.0f ? modelMatrix[5] / modelMatrix[15] : 0.0f;
    }

    public String getText() {
        return renderTarget.getName();
    }
}
