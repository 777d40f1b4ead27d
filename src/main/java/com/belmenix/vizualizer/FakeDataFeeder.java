/*
 * Generates synthetic spectrum data on a background thread and pushes it to a Vizualizer through
 * updateSpectrum about every timeStep seconds. Callers share one instance from getInstance. start
 * spawns the worker, and stop clears the thread and visualizer and swaps in a fresh stopped
 * instance. Each tick, run waits under the object lock, then calls updateBeater or updateWaver
 * according to mode. While idle, both produce all-zero arrays. Random values come from a lazily
 * filled 10000-entry table that is reused in a cycle.
 */
package com.belmenix.vizualizer;

import com.lorrivel.ExceptionHandlingThread;
import com.lorrivel.Logger;

import java.util.Random;

public class FakeDataFeeder implements Runnable {
	/**
	 * BEATER sends bandCount values per tick, and WAVER sends four times as many (96).
	 */
	static protected int bandCount = 24;
	static protected FakeDataFeeder instance = null;
	protected boolean stopped, idle;
	protected Thread thread;
	protected Vizualizer visualizer;
	protected float[] data;
	/**
	 * timeStep is in seconds: run waits 1000*0.05 = 50 ms per tick. beatTime grows by timeStep
	 * each tick and resets once it reaches threshold, giving a beat roughly every 0.9/0.05 = 18
	 * ticks.
	 */
	protected float timeStep, beatBase, bandFalloff, threshold, beatRange, beatTime;
	protected Mode mode;
	private float[] randomTable;
	private int index;
	
	public static enum Mode {
		BEATER, WAVER
	}

	protected FakeDataFeeder(Vizualizer visualizer) {
		timeStep = 0.05f;
		beatBase = 0.1f;
		beatRange = 0.1f;
		bandFalloff = 0.95f;
		threshold = 0.9f;
		beatTime = 0;
		stopped = false;
		thread = null;
		data = null;
		idle = true;
		mode = Mode.BEATER;
		this.visualizer = visualizer;
		index = 0;
	}
	
	public void setMode(Mode mode) {
		this.mode = mode;
	}
	
	public void setIdle(boolean idle) {
		this.idle = idle;
	}
	
	public boolean isRunning() {
		return (thread != null && stopped == false);
	}
	
	/**
	 * The first call creates the instance. Later calls replace its visualizer only when given a
	 * non-null one, and null keeps the stored one.
	 */
	static public FakeDataFeeder getInstance(Vizualizer visualizer) {
		if(instance==null) {
			instance = new FakeDataFeeder(visualizer);
		}
		if(visualizer!=null) {
			instance.visualizer = visualizer;
		}
		return instance;
	}

	synchronized public void release() {
		// A running worker ends after its current wait.
		instance.stopped = true;
		instance.visualizer = null;
		instance = null;
	}

	synchronized public void start() {
		Logger.debug("FakeDataFeeder","Fake datafeeder START command");
		// start always resets idle to true, so output stays zero until setIdle(false).
		idle = true;
		if(thread==null) {
			Logger.debug("FakeDataFeeder","Fake datafeeder ordered to start");
			stopped = false;
			thread = new ExceptionHandlingThread(this, "FakeDataFeeder");
			thread.start();
		}
	}
	
	synchronized public void stop() {
		Logger.debug("FakeDataFeeder","Fake datafeeder STOP command");
		if(thread!=null) {
			Logger.debug("FakeDataFeeder","Fake datafeeder ordered to die");
			stopped = true;
			thread = null;
			Vizualizer previous = visualizer;
			visualizer = null;
			// The running thread exits after its current wait, and with visualizer cleared its last
			// update pushes nothing. A fresh, stopped feeder with the same visualizer takes its place
			// so the next getInstance can start again.
			instance = new FakeDataFeeder(previous);
		}
	}
	
	public float nextRandom() {
		if(randomTable==null) {
			randomTable = new float[10000];
			Random r = new Random();
			for(int i=0; i<10000; i++) {
				randomTable[i] = r.nextFloat();
			}
		}
		
		// After 10000 draws the index wraps, so the same sequence repeats.
		if(index>=10000) {
			index = 0;
		}
		
		float rv = randomTable[index];
		index++;
		
		return rv;
	}
	
	protected void updateBeater() {
		beatTime += timeStep;
		if(visualizer!=null) {
			if(data==null || data.length!=bandCount) {
				data = new float[bandCount];
			}
			if(idle) {
				for(int i=0; i<bandCount; i++) {
					data[i] = 0.0f;
				}
			}
			else {
				// Band i peaks at bandFalloff^i: band 0 up to 1.0, band 23 up to about 0.31.
				float m = 1.0f;
				for(int i=0; i<bandCount; i++) {
					data[i] = nextRandom()*m;
					m*= bandFalloff;
				}
				// random beat force æ strength
				if(beatTime>=threshold) {
					beatTime = 0;
					// The same offset, between 0.1 and 0.2, is added to every band, so band 0 can
					// reach about 1.2.
					float bt = beatBase + nextRandom()*beatRange;
					for(int i=0; i<bandCount; i++) {
						data[i] += bt;
					}
				}
			}
			visualizer.updateSpectrum(data);
		}
	}
	
	protected void updateWaver() {
		if(visualizer!=null) {
			// With 24 bands, sc = 96.
			int sc = bandCount * 4;
			if(data==null || data.length!=sc) {
				data = new float[sc];
			}
			float f, shift, amp;
			for(int i=0; i<sc; i++) {
				data[i] = 0.0f;
			}
			if(!idle) {
				int n = 32;
				for(int j=0; j<n; j++) {
					// This first layer sums 32 sines spanning 1 to 5 cycles across the array, each
					// with amplitude 0.5/32 and a random phase below 3.14. The second layer spans
					// 5 to 30 cycles at 0.25/32.
					f = (1+nextRandom()*4)*(2*(float)Math.PI);
					shift = 3.14f*nextRandom();
					amp = 0.5f/n;
					for(int i=0; i<sc; i++) {
						data[i] += amp*Math.sin(((float)i)/sc*f + shift);
					}
				}
				for(int j=0; j<n; j++) {
					f = (1+nextRandom()*5)*(5*2*(float)Math.PI);
					shift = 3.14f*nextRandom();
					amp = 0.25f/n;
					for(int i=0; i<sc; i++) {
						data[i] += amp*Math.sin(((float)i)/sc*f + shift);
					}
				}
				for(int i=0; i<sc; i++) {
					// Each value is moved 0.1 further from zero with its sign kept. Exact zeros
					// stay 0, because signum(0) is 0.
					data[i] = (Math.abs(data[i])+0.1f)*Math.signum(data[i]);
				}
				for(int i=0; i<sc; i++) {
					// Values are tripled, then clamped to [-0.5, 0.5]: for example, 0.15 becomes
					// 0.45 and 0.2 becomes 0.5.
					data[i] = Math.max(-0.5f, Math.min(0.5f, data[i]*3));
				}
					
			}
			visualizer.updateSpectrum(data);
		}
	}

	@Override
	public void run() {
		Logger.debug("FakeDataFeeder","Fake datafeeder starting");
		while(!stopped) {
			synchronized(this) {
				try {
					// Nothing notifies this wait, so it ends by timeout. The lock is released
					// while waiting, which lets the synchronized start and stop run in between.
					wait((long)(1000*timeStep));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// mode is read afresh each tick, so setMode takes effect on the next update.
				switch(this.mode) {
				case BEATER:
					updateBeater();
					break;
				case WAVER:
					updateWaver();
					break;
				default:
					break;
				}
			}
		}
		Logger.debug("FakeDataFeeder","Fake datafeeder dying");
	}
}
