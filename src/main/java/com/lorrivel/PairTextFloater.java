/*
 * Moves and draws one text quad. With no parent it drifts freely: update accelerates the position
 * toward a random target inside a box around the origin and picks a new target once it gets close.
 * With a parent set, each update copies the parent's origin, position, size and scale plus a fixed
 * offset. draw places textureB mirrored around the origin and scaled, and feeds width and offset
 * uniforms when the program is a WidthOffsetShaderProgram. The expected order is setBounds or
 * copyFrom, then update each frame before draw; getModelY and getModelScaleY reflect the last
 * draw.
 */
package com.lorrivel;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Pair;

import java.util.Random;

public class PairTextFloater implements Floater {
    /**
     * Centre of the wander box; in attached mode update recomputes it each frame from the parent's
     * origin plus the offset.
     */
    protected float originX;
    protected float originY;
    /**
     * Half-extents of the box: randomize spreads by plus or minus width and height, so the full
     * box is twice as wide and twice as tall.
     */
    protected float width;
    protected float height;
    protected float posX;
    protected float posY;
    /**
     * Current goal in free mode, replaced by updateTarget.
     */
    protected float targetX;
    protected float targetY;
    /**
     * Fixed displacement from the parent, set by setParent.
     */
    protected float offsetX;
    protected float offsetY;
    /**
     * draw renders only textureB and returns early when it is null.
     */
    protected TextTexture textureA;
    protected TextTexture textureB;

    protected float accel = 0.01f;
    /**
     * In draw, damping appears only as a divisor in attached mode, while textScale is both the
     * quad scale and the divisor of the width and offset uniforms.
     */
    protected float damping = 0.2F;
    protected float textScale = 0.4F;
    /**
     * Set by initPosition; setBounds clears it first, so every setBounds call re-randomizes the
     * position.
     */
    private boolean initialized;
    protected float velocityX = 0;
    protected float velocityY = 0;

    protected float springFactor = 1.5f;
    protected float maxSpeed = 0.025f;

    /**
     * null selects free mode in update and draw; setParent or copyFrom switch to attached mode.
     */
    protected Floater parent = null;

    public PairTextFloater() {
        Log.d("PairTextFloater", "Create pair textFloater");
    }

    @Override
    public void setParent(Floater parent, float offsetX, float offsetY) {
        this.parent = parent;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setTextures(TextTexture t, TextTexture t2) {
        textureA = t;
        textureB = t2;
    }

    @Override
    public void setBounds( float originX, float originY, float width, float height) {
        initialized = false;

        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
        // initPosition runs before updateTarget, so the start position and the first target are
        // two separate random points in the same box.
        initPosition();
        updateTarget();
    }

    @Override
    public Pair<Float, Float> getPosition()  {
        return new Pair<Float, Float>(posX, posY);
    }

    @Override
    public void setAccel(float accel) {
        this.accel = accel;
    }

    @Override
    public void setDampingAndScale(float damping, float textScale) {
        this.damping = damping;
        this.textScale = textScale;
    }

    /**
     * Filled on first use with 10000 floats in [0,1) from a time-seeded Random, then cycled, so
     * the sequence repeats every 10000 calls.
     */
    private float[] randomTable = null;
    private int randomIndex = 0;

    public float nextRandom() {
        if (randomTable == null) {
            randomTable = new float[10000];
            Random rand = new Random(System.currentTimeMillis());
            for (int i = 0; i < 10000; i ++) {
                randomTable[i] = rand.nextFloat();
            }
        }

        if (randomIndex >= 10000) {
            randomIndex = 0;
        }
        return randomTable[randomIndex ++];
    }

    protected float randomize(float value, float maxOffset) {
        // Maps a draw r in [0,1) to value + maxOffset*(2r-1), a range of [value-maxOffset,
        // value+maxOffset); for example, value 0.5, maxOffset 0.2 and r 0.75 give 0.6.
        return value + maxOffset * 2 * (nextRandom() - 0.5f);
    }

    protected void updateTarget() {
        targetX = randomize(originX, width);
        targetY = randomize(originY, height);
        Log.d("PairTextFloater", "Target set to " + targetX + "x" + targetY);
    }

    private void initPosition() {
        if (!initialized) {
            posX = randomize(originX, width);
            posY = randomize(originY, height);
            initialized = true;
        }
    }

    /**
     * In free mode this accelerates toward the target by accel * dtime, caps the speed at
     * maxSpeed, damps the velocity by 5% per call, then moves.
     */
    @Override
    public void update(float dtime) {
        if (parent == null) {
            // dist is measured before moving, so the retarget test below uses the pre-move
            // distance.
            float dX = targetX - posX;
            float dY = targetY - posY;
            float dist = (float) Math.sqrt(dX * dX + dY * dY);

            // Adds a push of accel*dtime along the unit direction to the target; when dist is 0
            // the division gives NaN, which the check below catches before the position changes.
            velocityX += dX / dist * accel * dtime;
            velocityY += dY / dist * accel * dtime;

            float moveSpeed = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
            // For example, velocity (0.03, 0.04) has speed 0.05, above 0.025, so both components
            // scale by 0.5 to (0.015, 0.02), and the 0.95 step then gives (0.01425, 0.019).
            if (moveSpeed > maxSpeed) {
                velocityX *= maxSpeed / moveSpeed;
                velocityY *= maxSpeed / moveSpeed;
            }

            velocityX *= 0.95f;
            velocityY *= 0.95f;

            // Keeps a NaN velocity from being added into the position.
            if (Float.isNaN(velocityX) || Float.isNaN(velocityY)) {
                return;
            }

            posX += velocityX * dtime;
            posY += velocityY * dtime;

            // Retargets when within 20% of the larger box side; for example, width 0.3 and height
            // 0.1 give a threshold of 0.06.
            if (dist < Math.max(width, height) * 0.2f) {
                updateTarget();
            }
        } else {
            // Attached mode ignores the target and velocity; the position and box come from the
            // parent on each call.
            originX = parent.getOriginX() + offsetX;
            originY = parent.getOriginY() + offsetY;

            posX = parent.getX() + offsetX;
            posY = parent.getY() + offsetY;

            // In attached mode springFactor takes the parent's scale, which draw and getOvershoot
            // then use.
            springFactor = parent.getOvershoot();

            width = parent.getWidth();
            height = parent.getHeight();
        }
    }

    @Override
    public void draw(ShaderProgram2 program, float[] mProjectionMatrix, float scale, float fadeScale, float alpha) {

        // Without textureB, nothing is drawn and no uniforms are set.
        if (textureB == null) {
            return;
        }

        float drawX = 0;
        float drawY = 0;

        if(parent != null) {
            // The parent's position is mirrored around its origin and scaled by the parent's
            // scale. The own offset is multiplied by textScale/damping, so damping must be non-zero.
            drawX= parent.getOriginX() - (parent.getX() - parent.getOriginX()) * parent.getOvershoot() + offsetX * textScale/damping;
            drawY= parent.getOriginY() - (parent.getY() - parent.getOriginY()) * parent.getOvershoot() + offsetY * textScale/damping;
        }
        else{
            // Free mode mirrors the offset from the origin and scales it by springFactor: origin
            // 0, posX 0.1 and springFactor 1.5 give drawX -0.15. Y also shifts down by a fixed
            // amount divided by scale, so scale must be non-zero.
            drawX= originX - (posX - originX) * springFactor;
            drawY= originY - (posY - originY) * springFactor - 0.020833334f/scale;
        }

        // Only a WidthOffsetShaderProgram receives uWidth and uOffset. Both are divided by
        // textScale, which is also the quad scale below.
        if (program instanceof WidthOffsetShaderProgram) {
            // With scale 1 and textScale 0.4, uWidth is 2.5; adding fadeScale 0.5 and drawX -0.15,
            // uOffset is (1.0 - 0.15) / 0.4 = 2.125.
            GLES20.glUniform1f(((WidthOffsetShaderProgram)program).widthHandle, scale/textScale);
            GLES20.glUniform1f(((WidthOffsetShaderProgram)program).offsetHandle, (fadeScale * 2 * scale + drawX)/textScale);
        }

        if (textureB != null) {
            drawTexture(textureB, mProjectionMatrix, drawX, drawY, textScale, textScale, alpha, program.positionHandle, program.texCoordHandle, program.mvpHandle);
        }

    }

    /**
     * These are reused across draws so no per-frame allocation is needed. modelMatrix keeps the
     * last draw's transform, which getModelY and getModelScaleY read.
     */
    float[] modelMatrix = new float[16];
    float[] mvpMatrix = new float[16];
    /**
     * Translation is applied before scaling, so the quad is scaled by (scaleX, scaleY) about its own
     * origin and then placed at (posX, posY). The MVP uniform is set even when texture is null.
     */
    protected void drawTexture(TextTexture texture, float[] projectionMatrix, float posX, float posY, float scaleX, float scaleY, float alpha, int hPosition, int hTexCoords, int hMVP) {

        // The reset comes first because modelMatrix is reused and translateM and scaleM multiply
        // into its current contents.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, posX, posY, 0.f);
        Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, 1.0f);

        // Projection times model, so the model transform applies to vertices first; swapping the
        // operands would apply projection before placement.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

        GLES20.glUniformMatrix4fv(hMVP, 1, false, mvpMatrix, 0);

        if (texture != null) {
            // Attribute locations are handed to the texture before each draw, so the same texture
            // can be drawn with different programs.
            texture.setPositionLocation(hPosition);
            texture.setTexCoordLocation(hTexCoords);
            texture.draw(alpha);
        }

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
        return posX;
    }

    @Override
    public float getY() {
        return posY;
    }

    @Override
    public float getOvershoot() {
        return springFactor;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public float getDamping() {
        return damping;
    }

    @Override
    public float getScale() {
        return textScale;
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
        return maxSpeed;
    }

    @Override
    public float getOffsetX() {
        return offsetX;
    }

    @Override
    public float getOffsetY() {
        return offsetY;
    }

    public void copyFrom(Floater otherFloater) {
        // Copies motion and attachment state, including the parent reference, but not the
        // textures, the random table or the initialized flag.
        originX = otherFloater.getOriginX();
        originY = otherFloater.getOriginY();

        width = otherFloater.getWidth();
        height = otherFloater.getHeight();

        accel = otherFloater.getAccel();
        damping = otherFloater.getDamping();
        textScale = otherFloater.getScale();
        posX = otherFloater.getX();
        posY = otherFloater.getY();
        velocityX = otherFloater.getVelocityX();
        velocityY = otherFloater.getVelocityY();
        targetX = otherFloater.getTargetX();
        targetY = otherFloater.getTargetY();
        springFactor = otherFloater.getOvershoot();
        maxSpeed = otherFloater.getMaxVelocity();
        offsetX = otherFloater.getOffsetX();
        offsetY = otherFloater.getOffsetY();
        parent = otherFloater.getParent();
    }

    @Override
    public float getAccel() {
        return accel;
    }

    @Override
    public Floater getParent() {
        return parent;
    }

    @Override
    public float getModelY() {
        // Reads the y translation (column-major index 13) divided by w (index 15); after a draw w
        // is 1, so this is the last drawY. Before any draw the array is all zeros, so w is not
        // positive and 0 is returned.
        return modelMatrix[15] > 0 ? 0 + modelMatrix[13] / modelMatrix[15] : 0;
    }

    @Override
    public float getModelScaleY() {
        // Index 5 holds the y scale, which is textScale after a call from draw; the result is 0
        // before any draw.
        return modelMatrix[15] > 0 ? modelMatrix[5] / modelMatrix[15] : 0;
    }
};
