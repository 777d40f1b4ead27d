package com.lorrivel;

/**
 * One drawn bar: its cell count, shader, gradient position (value) and brightness.
 */
public class Keyframe
{
  public float brightness = 0.0F;
  public float value = 0.0F;
  public ShaderProgram2 shader;
  public int quadCount;
}
