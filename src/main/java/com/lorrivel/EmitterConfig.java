package com.lorrivel;

/**
 * Motion settings of one particle style, applied by ParticleEmitter.setConfig. All zero or false
 * means no spin, no oscillation and particles rising.
 */
public class EmitterConfig {
    public float emitterSpin;
    public float particleSpin;
    public float particleSpinVariance;
    public boolean spins;
    public float rotationRange;
    public float rotationFactor;
    public float rotationRangeVariance;
    public float rotationFactorVariance;
    public boolean oscillates;
    public boolean linearPath;
}
