/*
 * Runs a pooled particle system. Setters and setConfig fix the spawn parameters. update eases
 * scale and density, moves and retires particles, and emits new ones every emitInterval. draw
 * renders the live particles through a LineBuffer with the current texture. Sensor callbacks feed
 * gyroscope tilt and the gravity direction, which particles read while moving and drawing. Texture
 * changes are queued, cross-faded per particle and reported once through pollTextureTag.
 * initialize must run before update or draw, because it sets maxParticles and creates the buffer.
 */
package com.lorrivel;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

public class ParticleEmitter
  implements SensorEventListener
{
  public int textureId = 0;
  public int maxParticles;
  public LineBuffer buffer;
  public float originX = 0.5F;
  public float originY = 0.5F;
  public float spawnWidth = 0.5F;
  public float sizeBase = 0.2F;
  public float sizeVariance = 0.5F;
  public float emitAngle = -45.0F;
  public float angleVariance = 30.0F;
  public float speed = 0.1F;
  public float speedVariance = 0.5F;
  public float decayRate = 0.05F;
  public float decayVariance = 0.5F;
  public float emitInterval = 1.0F;
  public float boundsY = 1.0F;
  public float boundsX = 1.0F;
  public float maxAlpha = 1.0F;
  public float alphaVariance = 0.75F;
  public float fadeRatio = 0.2F;
  public float emitterAngle = 0.0F;
  public float emitterSpin = 0.0F;
  public float particleSpin = 0.0F;
  public float particleSpinVariance = 0.0F;
  public float rotationRange = 0.0F;
  public float rotationFactor = 0.0F;
  public float rotationRangeVariance = 0.0F;
  public float rotationFactorVariance = 0.0F;
  public boolean oscillates = false;
  public boolean spins = false;
  protected boolean initialized = false;
  protected boolean linearPath = false;
  protected float[] sizeMultipliers = null;
  protected EmitterConfig config = null;
  protected float currentScale = 1.0F;
  protected float currentDensity = 1.0F;
  protected SensorManager sensorManager = null;
  protected Sensor sensor = null;
  /**
   * Gravity direction in screen terms. The default (0, 1) leaves particle steps unrotated.
   */
  protected float gravityX = 0.0F;
  protected float gravityY = 1.0F;
  protected boolean sensorsActive = false;
  protected boolean landscape = false;
  /**
   * Tilt offsets, in units of particle size, changed by gyroscope events and held within ±2.5.
   */
  protected float tiltX = 0.0F;
  protected float tiltY = 1.0F;
  protected Sensor secondarySensor = null;
  protected boolean active = false;
  /**
   * Stays -1 until the first gyroscope event, which only records its time and moves nothing.
   */
  private long lastGyroTime = -1L;
  private long sensorEventCount = 1L;
  protected ArrayList<Particle2> particleBank = new ArrayList();
  protected long allocationCount = 0L;
  protected ArrayList<Particle2> liveParticles = new ArrayList();
  protected ArrayList<Particle2> deadParticles = new ArrayList();
  protected double lastEmitTime = 0.0D;
  protected double totalTime = 0.0D;
  protected float swapElapsed = 0.0F;
  protected float swapDuration = 0.0F;
  /**
   * The texture being faded in, or -1 while no swap is running.
   */
  protected int pendingTextureId = -1;
  protected boolean textureChanged = false;
  /**
   * Random start delays for the running swap, indexed by seed % maxParticles.
   */
  protected float[] swapDelays = null;
  /**
   * The -1 values mean no target has been set. Whenever no transition is running, update copies
   * the target into the current value. So density and scale must be set before the first update,
   * or every particle is culled and the scale is -1.
   */
  protected float densityStart = -1.0F;
  protected float densityTarget = -1.0F;
  protected float densityTimeLeft = -1.0F;
  protected float densityDuration = -1.0F;
  protected float scaleStart = -1.0F;
  protected float scaleTarget = -1.0F;
  protected float scaleTimeLeft = -1.0F;
  protected float scaleDuration = -1.0F;
  protected LinkedList<TextureSwap> pendingSwaps = new LinkedList();
  private float[] randomTable;
  private int randomIndex = 0;
  protected int textureTag;
  
  public boolean isActive() {
	return this.active;
}

public ParticleEmitter()
  {
    this.initialized = false;
  }
  
  public void setLandscape(boolean b)
  {
    this.landscape = b;
  }
  
  public void onResume(Context context)
  {
  }
  
  public void onPause(Context context)
  {
   
  }
  
  public void onAccuracyChanged(Sensor s, int i)
  {
  }
  
  public void onSensorChanged(SensorEvent sensorEvent)
  {
    this.sensorEventCount += 1L;
    String str = "";
    if (sensorEvent.values != null) {
      for (int i = 0; i < sensorEvent.values.length; i++) {
        str = str + " " + sensorEvent.values[i];
      }
    }
    if (this.sensorEventCount % 100L == 0L) {
      Logger.debug("ParticleEmitter", "Sensor event" + sensorEvent.sensor.getType() + " " + str);
    }
    
    if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE)
    {
      float elapsedSeconds;
      if (this.lastGyroTime > 0L) {
    	  elapsedSeconds = (float)(System.currentTimeMillis() - lastGyroTime) * 0.001F;
      } else {
    	  elapsedSeconds = 0;
      }
        this.lastGyroTime = System.currentTimeMillis();
        // The step is half the elapsed seconds times the angular rate, so 0.1 s at 2 rad/s moves
        // the tilt by 0.1. Landscape swaps which sensor axis drives X and which drives Y.
        float tiltStep = elapsedSeconds * 0.5F;
        if (this.landscape)
        {
            this.tiltX -= tiltStep * sensorEvent.values[1];
            this.tiltY += tiltStep * sensorEvent.values[0];
        }
        else
        {
            this.tiltX -= tiltStep * sensorEvent.values[0];
            this.tiltY += tiltStep * sensorEvent.values[1];
        }
        // The tilt is clamped first, then pulled toward zero by 0.1 per second while its size is
        // above 0.01.
        this.tiltX = Math.max(-2.5f, Math.min(2.5f, tiltX)); 
        this.tiltY = Math.max(-2.5f, Math.min(2.5f, tiltY)); 
        // Let the tilt drift back towards zero over time.
        if (Math.abs(this.tiltX) > .01f)
        {
            this.tiltX = tiltX - Math.signum(tiltX) * elapsedSeconds * 0.1f;
        }
        if (Math.abs(tiltY) > .01f)
        {
            this.tiltY -= elapsedSeconds * Math.signum(tiltY) * .1f;
        }
        
    }
    // Splits gravity into a sideways part and the rest, normalized by 9.81 m/s². In portrait,
    // values (9.81, 0, 0) give gravityX 0 and gravityY 1, the unrotated default.
    if (sensorEvent.sensor.getType() == Sensor.TYPE_GRAVITY) {
    	float inPlaneX;
    	float inPlaneY;
        if (this.landscape)
        {
            inPlaneX = sensorEvent.values[0];
            inPlaneY = Math.abs(sensorEvent.values[1]);
            if (sensorEvent.values[1] < 0.0F) {
            	inPlaneX = -inPlaneX;
            }
        }
        else
        {
            inPlaneX = sensorEvent.values[1];
            inPlaneY = Math.abs(sensorEvent.values[0]);
            if (sensorEvent.values[0] > 0.0F) {
            	inPlaneX = -inPlaneX;
            }
        }
        float gravY = (inPlaneY / 9.81f);
        float gravZ = sensorEvent.values[2] / 9.81f;
        this.gravityX = inPlaneX / 9.81f;
        // gravY comes from an absolute value, so gravityY is the non-negative length of the
        // in-plane Y and Z parts. It is 0 when in-plane Y is exactly 0.
        this.gravityY = (float) (Math.signum(gravY) * (Math.sqrt(gravY * gravY + gravZ * gravZ)));
    }
  }
  
  /**
   * Density is a percentage, so 50 becomes 0.5. Repeating the current target does not restart the
   * transition, which eases from the current density.
   */
  public void setDensityOver(int density, float timeSeconds)
  {
    float scaledDensity = density * 0.01f;
    if (scaledDensity != this.densityTarget) {
        this.densityStart = this.currentDensity;
        this.densityTarget = scaledDensity;
        this.densityDuration = timeSeconds;
        this.densityTimeLeft = timeSeconds;
    }
  }  
  public void setDensity(int density)
  {
    // The density applies at once only while no transition has time left below zero. During a
    // running transition only densityTarget changes, so the ease continues from densityStart
    // toward the new value.
    if (this.densityTimeLeft < 0.0f)
    {
        this.currentDensity = (density * 1.0f / 100.0f);
    }
    this.densityTarget = (density * 1.0f / 100.0f);
   
  }
  
  public void setScaleOver(float scale, float timeSeconds)
  {
    if (scale != this.scaleTarget)
    {
      this.scaleStart = this.currentScale;
      this.scaleTarget = scale;
      this.scaleDuration = timeSeconds;
      this.scaleTimeLeft = timeSeconds;
    }
  }
  
  public void setScale(float scale)
  {
    // Follows the same rules as setDensity, applied to scale.
    if (this.scaleTimeLeft < 0.0f) {
    	this.currentScale = scale;
    }
    this.scaleTarget = scale;
  }
  
  // Returns the tag of a newly applied texture once, or -1 if nothing changed.
  public int pollTextureTag()
  {
    int result = -1;
    if (this.textureChanged)
    {
      this.textureChanged = false;
      result = this.textureTag;
    }
    return result;
  }
  
  public void queueTexture(int newTextureId, float duration, int tag)
  {
    TextureSwap swap;
    // The first texture is applied at once and flagged for pollTextureTag. Later textures become
    // the single pending swap: a new tag replaces whatever is queued, and a tag equal to the last
    // queued one is ignored. A swap already running is not affected.
    if (this.textureId == 0)
    {
      this.textureId = newTextureId;
      this.textureChanged = true;
      this.textureTag = tag;
    }
    else
    {
      swap = new TextureSwap(newTextureId, duration, tag);
      if ((this.pendingSwaps.size() <= 0) || (this.pendingSwaps.getLast().tag != tag))
      {
        this.pendingSwaps.clear();
        this.pendingSwaps.add(swap);
      }
    }
  }

  protected Particle2 obtainParticle() {
	  Particle2 particle;
    // Locked like recycleParticle, since both change the bank. When the bank is empty it grows by
    // 16, and particles are taken from its end.
    synchronized (this.particleBank)
    {
      if (this.particleBank.size() == 0)
      {
        Logger.debug("ParticleEmitter", "ParticleBank exhausted with allocations count " + this.allocationCount + "; allocating 16 more...");
        for (int i = 0; i < 16; i++)
        {
          this.allocationCount += 1L;
          this.particleBank.add(new Particle2(this));
        }
      }
      particle = this.particleBank.remove(this.particleBank.size() - 1);
    }
    return particle;
  }
  
  public void setSizeMultipliers(float[] multipliers)
  {
    this.sizeMultipliers = multipliers;
  }
  

  protected void recycleParticle(Particle2 particle) {
	  synchronized (particleBank) {
		  particleBank.add(particle);
	  }
}

/**
 * For values in (0, 1] the result is 0 or more: 1 gives 0 and 0.1 gives 1.
 */
protected float negativeLog10(float value) {
	return 0 - (float)Math.log10(value);
}
  
  public void setConfig(EmitterConfig newConfig) {
	  // Acts only on a different config object. Live particles keep moving but get new spin and
	  // rotation values through resetParticles.
	  if (newConfig != config) {
		  config = newConfig;
		  setSpawnSpin(newConfig.emitterSpin, newConfig.particleSpin, newConfig.particleSpinVariance, newConfig.spins);
		  setRotation(newConfig.rotationRange, newConfig.rotationFactor, newConfig.rotationRangeVariance, newConfig.rotationFactorVariance, newConfig.oscillates);
		  linearPath = newConfig.linearPath;
		  resetParticles();
		  emitterAngle = 0.0F;
	  }
}


public void setSpawnSpin(float spinSpeed, float spin, float spinVariance, boolean spinning) {
	emitterSpin = spinSpeed;
	particleSpin = spin;
	particleSpinVariance = spinVariance;
	spins = spinning;
}

public void setRotation(float range, float factor, float rangeVariance, float factorVariance, boolean oscillating) {
	oscillates = oscillating;
	rotationRange = range;
	rotationFactor = factor;
	rotationFactorVariance = factorVariance;
	rotationRangeVariance = rangeVariance;
}
  
  // Reads from a lazily filled table of random values, cycling through it.
  public float nextRandom()
  {
    float result;
    if (this.randomTable == null)
    {
      int i = 10000;
      this.randomTable = new float[i];
      Random localRandom = new Random();
      for (int j = 0; j < i; j++) {
        this.randomTable[j] = localRandom.nextFloat();
      }
    }
    // The same 10000 values repeat in order every 10000 calls.
    if (this.randomIndex >= 10000) {
      this.randomIndex = 0;
    }
    result = this.randomTable[this.randomIndex];
    
    this.randomIndex += 1;
    return result;
  }
  
  protected int spawnParticle()
  {
	  
	  // Each nextRandom() - 0.5 is a centered offset in [-0.5, 0.5), so spread, angle, speed and
	  // decay vary by up to half their variance either way. For example, speed 0.1 with variance
	  // 0.5 gives 0.075 to 0.125.
	  float spreadOffset = nextRandom() - 0.5F;
	  float spread = spreadOffset * spawnWidth;

	  float angleOffset = nextRandom() - 0.5F;
	  angleOffset = angleOffset * angleVariance;
	  float angle = emitAngle + angleOffset;
	  
	  float speedOffset = (nextRandom() - 0.5F);
	  speedOffset = speedOffset * speedVariance;
	  speedOffset = speedOffset * speed;
	  float particleSpeed = speed + speedOffset;

	  float decayOffset = (nextRandom() - 0.5F);
	  decayOffset = decayOffset * decayVariance;
	  decayOffset = decayOffset * this.decayRate;		 
	  float decay = decayRate + decayOffset;
    

	  // -log10 of a uniform value skews sizes. r = 1 gives sizeBase * (1 - 0.5 * sizeVariance), r
	  // = 0.1 gives sizeBase * (1 + 0.5 * sizeVariance), and smaller r grows without limit. With
	  // the defaults those two cases are 0.15 and 0.25.
	  float sizeOffset = negativeLog10(nextRandom());
	  sizeOffset = (sizeOffset - 0.5F);
	  sizeOffset = sizeOffset * sizeVariance;
	  float size = sizeBase + (sizeOffset * sizeBase);
		    
		    
	  float x;
	  float y;
	  if (linearPath)
	      {
	        x = originX + spread;
	        y = 1.0F - 1.5F * size;
	      }
	      else
	      {
	        x = originX + spread * (float)Math.cos(3.141592653589793D *(90.0F + angle) / 180.0D);
	        y = originY + spread * (float)Math.sin(3.141592653589793D *(90.0F + angle) / 180.0D);
	      }
	      float velocityX = particleSpeed * (float)Math.cos(3.141592653589793D * angle / 180.0D);
	      float velocityY = particleSpeed * (float)Math.sin(3.141592653589793D * angle / 180.0D);
	      // The wobble follows that same perpendicular, with an amplitude of up to half of
	      // sizeBase.
	      float wobbleX = 0.5F * ((float)Math.cos(3.141592653589793D *(90.0F + angle) / 180.0D) * nextRandom() * sizeBase);
	      float wobbleY = (float)Math.sin(3.141592653589793D *(90.0F + angle) / 180.0D) * nextRandom() * sizeBase * 0.5F;
	      float wobbleFrequency = nextRandom() * 0.5F + 0.25F;
	      float alpha = maxAlpha - nextRandom() * alphaVariance;
	      float spin = particleSpin * (1.0F + nextRandom() * particleSpinVariance);
	      float rotateRange = rotationRange * (1.0F + nextRandom() * rotationRangeVariance);
	      float rotateFactor = rotationFactor * (1.0F + nextRandom() * rotationFactorVariance);
	    
	      Particle2 particle = obtainParticle();
	      particle.spawn(x, y, velocityX, velocityY, decay, alpha, size, wobbleX, wobbleY, wobbleFrequency, 0.0F, spin, rotateRange, rotateFactor);
	      
	      liveParticles.add(particle);
	  // Returns the new particle's index, which warmUp uses to advance it.
	  return liveParticles.size() - 1;
}

protected void resetParticles() {
	  Iterator particleIterator = liveParticles.iterator();
	  while (particleIterator.hasNext()) {
	      Particle2 particle = (Particle2)particleIterator.next();
	      particle.elapsed = 0.0F;
	      // Restarts each particle's one-second angle blend from its current render angle, so new
	      // rotation settings ease in instead of jumping.
	      particle.startAngle = particle.renderAngle;
	      float spin = particleSpin * (1.0F + nextRandom() * particleSpinVariance);
	      float rotateRange = rotationRange * (1.0F + nextRandom() * rotationRangeVariance);
	      float rotateFactor = rotationFactor * (1.0F + nextRandom() * rotationFactorVariance);
	      particle.angle = 0.0F;
	      particle.spin = spin;
	      particle.rotationFactor = rotateFactor;
	      particle.rotationRange = rotateRange;
	    }
}
public void warmUp(float seconds) {
	active = true;
	
	// Counts whole intervals, capped at maxParticles: 10 s at interval 1 with a maximum of 50
	// gives 10 particles.
	int count = Math.min(this.maxParticles, (int)(seconds / this.emitInterval));
	float  warmTime = count * this.emitInterval;
    Logger.debug("ParticleEmitter", "Particle warm-up -> " + seconds + "->" + warmTime + ": " + count);
    this.totalTime += warmTime;
    this.emitterAngle += warmTime * this.emitterSpin;
    for (int i = 0; i < count; i++)
    {
      int j = spawnParticle();
      // Each particle is advanced by a random share of 1/decayRate seconds, up to 20 s at rate
      // 0.05, so the pre-filled particles have varied ages.
      this.liveParticles.get(j).update(nextRandom() / this.decayRate);
    }
  }
  
  protected float easeOutCubic(float progress, float start, float end) {
	  // progress is the remaining fraction and becomes -p here, so the result is start + (1 -
	  // p³)(end - start). p = 1 returns start, p = 0 returns end, and p = 0.5 covers 87.5% of the
	  // way.
	  progress = 1 - progress - 1.0F;
	  return (progress * (progress * progress) + 1.0F) * (end - start) + start;
}

public void update(float deltaSeconds, int emit) {
	int i;
	int j;
    // A queued swap starts only when none is running. Each particle slot gets a random delay below
    // 80% of the swap duration.
    if (this.pendingTextureId < 0)
    {
      if (this.pendingSwaps.size() > 0)
      {
        this.swapElapsed = 0.0F;
        TextureSwap swap = this.pendingSwaps.getFirst();
        this.pendingSwaps.removeFirst();
        this.pendingTextureId = swap.textureId;
        this.swapDuration = swap.duration;
        this.textureTag = swap.tag;
        this.swapDelays = new float[this.maxParticles];
        Random localRandom = new Random();
        for (j = 0; j < this.maxParticles; j++) {
          this.swapDelays[j] = localRandom.nextFloat() * this.swapDuration * 0.8F;
        }
      }
    }
    if (this.scaleTimeLeft > 0.0F)
    {
      this.scaleTimeLeft -= deltaSeconds;
      // Time left over duration, clamped to 0..1, drives the ease. Once the time runs out, the
      // else branch holds the target exactly.
      this.currentScale = easeOutCubic(Math.min(1.0F, Math.max(0.0F, this.scaleTimeLeft / this.scaleDuration)), this.scaleStart, this.scaleTarget);
    }
    else
    {
      this.currentScale = this.scaleTarget;
    }
    if (this.densityTimeLeft > 0.0F)
    {
      this.densityTimeLeft -= deltaSeconds;
      this.currentDensity = easeOutCubic(Math.min(1.0F, Math.max(0.0F, this.densityTimeLeft / this.densityDuration)), this.densityStart, this.densityTarget);
    }
    else
    {
      this.currentDensity = this.densityTarget;
    }
    this.totalTime += deltaSeconds;
    if (this.pendingTextureId >= 0)
    {
      this.swapElapsed += deltaSeconds;
      // After the full duration the new texture becomes current, and pollTextureTag reports its
      // tag once.
      if (this.swapElapsed > this.swapDuration)
      {
        this.textureChanged = true;
        this.textureId = this.pendingTextureId;
        this.pendingTextureId = -1;
      }
    }
    this.emitterAngle += this.emitterSpin * deltaSeconds;
    
    // Dead particles are collected first and removed afterwards, so the index loop over
    // liveParticles is not disturbed. Each one goes back to the bank.
    this.deadParticles.clear();
    for (i = 0; i < this.liveParticles.size(); i++)
    {
      Particle2 particle = this.liveParticles.get(i);
      particle.update(deltaSeconds);
      if (particle.isDead()) {
        this.deadParticles.add(particle);
      }
    }
    i = 0;
    while (i < this.deadParticles.size())
    {
      Particle2 particle = this.deadParticles.get(i);
      recycleParticle(particle);
      this.liveParticles.remove(particle);i++;
    }
    
    // Emits at most one particle per call, so an update longer than emitInterval still emits only
    // one.
    if ((emit != 0) && (this.liveParticles.size() < this.maxParticles) && (this.totalTime - this.lastEmitTime > this.emitInterval))
    {
      this.lastEmitTime = this.totalTime;
     spawnParticle();
    }
  }
  
  public void draw(int width, int height)
  {
	  if (this.pendingTextureId >= 0 && this.pendingTextureId != this.textureId )
      {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId );
        this.buffer.begin();
        int i = 0;
        
        // Draw the old texture fading out, then the new one fading in over it.
        for (int j = 0; j < this.liveParticles.size(); j++)
        {
          Particle2 particle = this.liveParticles.get(j);
          // progress is elapsed time over the particle's window, which is the duration minus its
          // delay. The fade-out ends at progress 0.7 and the fade-in starts at 0.3. With duration
          // 2, delay 0.4 and elapsed 0.8, progress is 0.5 and both passes draw at about 0.29.
          float fadeOut = Math.min(1.0F, Math.max(0.0F, 1.0F - Math.min(1.0F, this.swapElapsed / (this.swapDuration - this.swapDelays[(particle.seed % this.maxParticles)])) / 0.7F));
          
          boolean bool = particle.draw(this.buffer, fadeOut);
          i += (bool ? 1 : 0);
        }
        this.buffer.end();
        this.buffer.bindAttributes(width, height);
        // The count is only the particles actually written, because culled ones add nothing to the
        // buffer.
        this.buffer.drawElements(0, i);
        this.buffer.unbind();
        
        i = 0;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.pendingTextureId);
        this.buffer.begin();
        for (int k = 0; k < this.liveParticles.size(); k++)
        {
          Particle2 particle = this.liveParticles.get(k);
          float progress = Math.min(1.0F, this.swapElapsed / (this.swapDuration - this.swapDelays[(particle.seed % this.maxParticles)]));
          float fadeIn = Math.min(1.0F, Math.max(0.0F, (progress - 0.3F) / 0.7F));
          boolean bool = particle.draw(this.buffer, fadeIn);
          i += (bool ? 1 : 0);
        }
        this.buffer.end();
        this.buffer.bindAttributes(width, height);
        this.buffer.drawElements(0, i);
        this.buffer.unbind();
      }
      else
      {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId );
        this.buffer.begin();
        int count = 0;
        for (int i = 0; i < this.liveParticles.size(); i++)
        {
          Particle2 particle = this.liveParticles.get(i);
          boolean bool = particle.draw(this.buffer, 1.0F);
          count += (bool ? 1 : 0);
        }
        this.buffer.end();
        this.buffer.bindAttributes(width, height);
        this.buffer.drawElements(0, count);
        this.buffer.unbind();
      }
    }
    
    public void setTextureId(int id)
    {
      this.textureId = id;
    }
    
    public boolean isInitialized()
    {
      return this.initialized;
    }
    
    public void initialize(int textureId, int maxParticles)
    {
      Logger.debug("ParticleEmitter", "initialize");
      this.textureId = textureId;
      this.maxParticles = maxParticles;
      
      // The buffer is sized for maxParticles, the most that update or warmUp keeps alive.
      this.buffer = new LineBuffer(this.maxParticles);
      this.buffer.init();
      this.initialized = true;
    }
    
    public void setBounds(final float boundsX, final float boundsY)
    {
        this.boundsY = boundsY;
        this.boundsX = boundsX;
    }
    
    public void setOrigin(final float originX, final float originY)
    {
        this.originX = originX;
        this.originY = originY;
    }
    
    public void setEmitAngle(final float emitAngle)
    {
        this.emitAngle = emitAngle;
    }
    
    public void setBaseSize(final float baseSize)
    {
        this.sizeBase = baseSize;
    }
    
    public void setSizeVariance(final float sizeVariance)
    {
        this.sizeVariance = sizeVariance;
    }
    
    public void setSpeed(final float speed)
    {
        this.speed = speed;
    }
    
    public void setSpeedVariance(final float speedVariance)
    {
        this.speedVariance = speedVariance;
    }
    
    public void setSpawnWidth(final float spawnWidth)
    {
        this.spawnWidth = spawnWidth;
    }
    
    public void setDecayRate(final float decayRate)
    {
        this.decayRate = decayRate;
    }
    
    public void setEmitInterval(final float emitInterval)
    {
        this.emitInterval = emitInterval;
    }

	
  
  
  
  
}
