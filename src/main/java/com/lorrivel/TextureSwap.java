package com.lorrivel;

/**
 * One queued texture change. Duration is the cross-fade length in seconds.
 */
public class TextureSwap
{
	  public int textureId = 0;
	  public int tag = 0;
	  public float duration = 0.0F;
	  
	  public TextureSwap(int texture, float duration2, int tag2) {
		this.tag = tag2;
		this.duration = duration2;
		this.textureId = texture;
	}
	}
