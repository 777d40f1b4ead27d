/*
 * Tracks a rectangle that can be dragged by touch along either or both axes, with its centre kept
 * in the 0 to 1 range. handleTouch runs a two-state machine. A press inside the rectangle starts a
 * drag, and later presses move the element relative to where the drag began and report each move
 * to the listener. A release ends the drag. Touch y is shifted by scrollOffset before testing, and
 * getRect shifts it back.
 */
package com.belmenix.wallpaper;

import com.lorrivel.Logger;
import com.lorrivel.RectListener;

public class DraggableElement {

	public enum State {
		IDLE,
		DRAGGED
	}

	protected State state;
	protected float posX,posY;
	protected float width,height;
	protected boolean draggableX,draggableY;
	protected RectListener listener = null;
	
	int index =0;
	/**
	 * The touch point and element position are captured when a drag starts. Each move is computed
	 * from these values, not from the previous move.
	 */
	protected float dragStartX=0.0f,dragStartY=0.0f;
	protected float elementStartX=0.0f,elementStartY=0.0f;
	protected float scrollOffset = 0.0f;
	
	
	public DraggableElement(float x,float y,float w,float h,boolean draggableX,boolean draggableY,RectListener listener)
	{
		state = State.IDLE;
		this.posX=x;
		this.posY=y;
		this.width=w;
		this.height=h;
		this.draggableX=draggableX;
		this.draggableY=draggableY;
		this.listener = listener;
		Logger.debug("DraggableElement", "x "+x+" y "+y+" w  "+w+" h "+h);
	}
	
	public float[] getRect()
	{
		// Returns x, y, width and height, with y moved back to screen space by subtracting
		// scrollOffset.
		return new float[]{posX,posY-scrollOffset,width,height};
	}
	
	public void setPosY(float y) {
		this.posY = y;
	}
	
	public void setPosX(float x) {
		this.posX = x;
	}
	
	public void setSize(float w, float h)
	{
		this.width = w;
		this.height = h;
		
	}
	
	public boolean isDragged() {
		return state == State.DRAGGED;
	}
	
	public void setPosition(float x,float y) {
		this.posX = x;
		this.posY = y;

	}

	public void setHeight(float height) {
		this.height = height;
		
	}

	public boolean contains(float x,float y)
	{
		// posX and posY are the centre, so the box extends half the size each way; a point exactly
		// on an edge counts as outside.
		return (x > posX-width*0.5f && x < posX+width*0.5f && y > posY-height*0.5f && y < posY+height*0.5f);
	}
	public boolean handleTouch(float x,float y,boolean pressed)
	{		
		// Touch y is moved into element space before the hit test and is stored that way as the
		// drag origin.
		float yCor = scrollOffset+y;
		boolean inside = contains(x,yCor);
		
		switch(state)
		{
			case IDLE:
				if(!pressed)
					return false;
				// A press outside the rectangle changes nothing and leaves the state IDLE.
				if(inside && pressed)
				{
					dragStartX=x;
					dragStartY=yCor;
					elementStartX=posX;
					elementStartY=posY;
					state = State.DRAGGED;
					return true;
				}
			break;
			case DRAGGED:
				if(!pressed)
				{
					dragStartX=x;
					dragStartY=yCor;
					elementStartX=posX;
					elementStartY=posY;
					state = State.IDLE;
					return true;
				}
				else if(pressed)
				{
					float pX = posX;
					float pY = posY;
					// Moves are measured from the drag start: an element at 0.5 pressed at 0.4 and
					// dragged to 0.6 ends at 0.7.
					if(draggableX)
						posX = elementStartX+(x-dragStartX);
					if(draggableY)
						posY = elementStartY+(yCor-dragStartY);
					// Both axes are clamped even when one is not draggable; a target of 1.1
					// becomes 1.0.
					posX = Math.min(Math.max(posX, 0.0f), 1.0f);
					posY = Math.min(Math.max(posY, 0.0f), 1.0f);
					
					if(listener != null)
						listener.onRect(posX, posY, posX-pX, posY-pY);
					return true;
				}
				

			break;
		}
		return false;
	}
}
