/*
 * Holds one queued texture change: the texture id, the cross-fade duration in seconds and a caller
 * tag.
 */
package com.lorrivel;

public class TextureSwap
{
	  public int textureId = 0;
	  public int tag = 0;
	  public float duration = 0.0F;
	  
	  public TextureSwap(int textureId, float duration, int tag) {
		this.tag = tag;
		this.duration = duration;
		this.textureId = textureId;
	}
	}
