package com.lorrivel;

/**
 * Plain data holder. Time and value default to zero.
 */
public class Keyframe
{
  public float time = 0.0F;
  public float value = 0.0F;
  public ShaderProgram2 curve;
  public int index;
}
