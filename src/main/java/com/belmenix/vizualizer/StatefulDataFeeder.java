package com.belmenix.vizualizer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Visualizer;
import android.util.Log;

import com.lorrivel.ExceptionHandlingThread;
import com.lorrivel.InactivityListener;
import com.lorrivel.Logger;
import com.lorrivel.ThreadRunner;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Singleton state machine around the Android Visualizer. Callers only queue the states they want.
 * The state thread started in the constructor applies them one at a time, from that thread or from
 * runners it waits on with a timeout.
 */
public class StatefulDataFeeder implements InactivityListener, Runnable 
{
	/**
	 * Values serve both as the current state and as queued requests. Only STARTED, STOPPED,
	 * CHANGING_SESSION_ID and CHANGING_CAPTURE_MODE are ever queued.
	 */
	public enum State
	{
		BROKEN, // visualizer is null
		CHANGING_SESSION_ID, // singular state with visualizer released right now
		CHANGING_CAPTURE_MODE, // singular state with visualizer released right now
		STARTED, // visualizer is enabled
		STOPPED // visualizer is disabled
	}

	protected static Object instanceLock = new Object();
	protected static StatefulDataFeeder instance = null;
	
	protected State state = State.BROKEN;
	protected Visualizer visualizer = null;
	
	public Vizualizer listener = null;
	protected int currentSession = 0;
	
	/**
	 * 24 in FFT mode and 255 in waveform mode; VisualizerInitializer sets it again on every init.
	 */
	public static int bufferLength = 24;
	
	/**
	 * For a 128-byte FFT capture this is 128 * 32 / 1024 = 4; waveform mode uses 2.
	 */
	public int sampleGroupSize = 4;
	public Thread feederThread = null;
	public Object threadLock = new Object();

	public Context context;

	public float[] pendingData = null;
	public float lastLevel = 0;
	public long lastUpdateTime = -1;
	public float[] magnitudes;
	
	protected Object wakeMonitor = new Object();
	protected Object queueLock = new Object();
	/**
	 * Guarded by queueLock, not by the list itself, so optimizeStateQueue may replace the list
	 * object.
	 */
	protected LinkedList<State> stateQueue = new LinkedList<State>();
	
	/**
	 * Only the latest requested value is kept, so several queued session changes all apply this
	 * one value.
	 */
	protected int pendingSession = 0;

	protected boolean pendingWaveformCapture = false;
	
	// master thread
	protected Thread stateThread = null;

	protected boolean waveformMode = false;
	
	protected static int lastSessionId = 0;

	/**
	 * The state thread starts here; its loop in run() never ends.
	 */
	protected StatefulDataFeeder()
	{
		logAudioEffects();
		
		stateThread = new ExceptionHandlingThread(this, "StatefulDataFeederThread");
		stateThread.start();
	}
	
	public static StatefulDataFeeder getInstance() 
	{
		synchronized (instanceLock) 
		{
			if (instance == null) 
			{
				instance = new StatefulDataFeeder();
			}
		
			return instance;
		}
	}
	
	public void setListener(Vizualizer listener) 
	{
		this.listener = listener;	
	}

	public int getCurrentSession() 
	{
		return(currentSession);
	}

	/**
	 * Takes effect later on the state thread; this returns before the visualizer is recreated.
	 */
	public void setWaveformCapture(boolean waveformCapture) 
	{
		Logger.debug("StatefulDataFeeder", "requestWaveformCapture " + waveformCapture);
		
		synchronized (queueLock)
		{
			pendingWaveformCapture = waveformCapture;
			stateQueue.addLast(State.CHANGING_CAPTURE_MODE);
		}
		
		synchronized (wakeMonitor)
		{
			wakeMonitor.notifyAll();
		}
	}
	
	/**
	 * The visualizer is released and recreated for the new session. Calls made before processing
	 * all apply the last value.
	 */
	public void requestSession(int globalSession) 
	{
		synchronized (queueLock)
		{
			pendingSession = globalSession;
			stateQueue.addLast(State.CHANGING_SESSION_ID);
		}
		
		synchronized (wakeMonitor)
		{
		  wakeMonitor.notifyAll();
		}
	}

	public void pause()
	{
		Logger.debug("StatefulDataFeeder", "Vizualizer PAUSE start");

		synchronized (queueLock)
		{
			stateQueue.addLast(State.STOPPED);	
		}

		synchronized (wakeMonitor)
		{
			wakeMonitor.notifyAll();
		}
		
		Logger.debug("StatefulDataFeeder", "Vizualizer PAUSE finish");
	}

	public void start()
	{
		Logger.debug("StatefulDataFeeder", "Vizualizer START start");

		synchronized (queueLock)
		{
			stateQueue.addLast(State.STARTED);	
		}

		synchronized (wakeMonitor)
		{
			wakeMonitor.notifyAll();
		}
		
		Logger.debug("StatefulDataFeeder", "Vizualizer START finish");
	}

	public static void setLastSession(int session) 
	{
		lastSessionId = session;
	}

	/**
	 * Records the session even when it matches the current one, so onInactivity can come back to
	 * it. Compares with the current session, not one still pending.
	 */
	public static void switchSession(int session) 
	{
		setLastSession(session);
		
		if(StatefulDataFeeder.getInstance().getCurrentSession() != session)
		{
			StatefulDataFeeder.getInstance().requestSession(session);
		}
	}
	
	/**
	 * Logging only; an OutOfMemoryError while querying effects is swallowed so construction goes
	 * on.
	 */
	protected static void logAudioEffects()
	{
		try
		{
			AudioEffect.Descriptor[] effects = AudioEffect.queryEffects();
			
			if(effects != null)
			{	
				for(int i=0; i<effects.length; i++)
				{
					if(effects[i] != null)
					{
						Log.d("Effect", "+" + effects[i].name + " " + effects[i].type + " " + effects[i].uuid);
					}
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			// ignore out of memory error
		}
	}
	
	/**
	 * Starts at most one feeder thread. FeederRunnable clears feederThread when interrupted, which
	 * lets a later call start a new one.
	 */
	protected void startFeederThread()
	{
		synchronized (threadLock)
		{
			if (feederThread == null)
			{
				feederThread = new ExceptionHandlingThread(new FeederRunnable(this), "FeederThread");
				feederThread.start();
			}
		}
	}
	
	/**
	 * Blocks the state thread for up to 3 s. On timeout or any Throwable the field is nulled and
	 * false is returned; true means the initializer finished in time.
	 */
	@SuppressLint("NewApi")
	protected boolean initVisualizer(final int session)
	{
		boolean retVal = false;
		
		
		try 
		{
			Logger.debug("StatefulDataFeeder", "Initializing vizualizer for session " + session);
			
			if(context != null)
			{
				Logger.debug("StatefulDataFeeder", "Current volume (before init) == " + ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
			}
			
		    if(!ThreadRunner.runWithTimeLimit(new VisualizerInitializer(this, session), 3000L))
		    {
		    	Log.e("StatefulDataFeeder", "Initialization of vizualizer timed-out");
		    	
		    	visualizer = null;
				Log.d("n7-Visualizer", "Visualizer(275): nullyfying");	

		    }
		    else
		    {
				if(context != null)
				{
					Logger.debug("StatefulDataFeeder", "Current volume (after init) == " + ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
				}
				retVal = true;
		    }
			
		} 
		catch (Throwable e) 
		{
			visualizer = null;
			Log.d("n7-Visualizer", "Visualizer(290): nullyfying");
			
			Log.e("StatefulDataFeeder", "Initialization of vizualizer failed -> " + e.toString()); 
			e.printStackTrace();
		}
		
		return(retVal);
	}

	/**
	 * Waits up to 1 s; the field is nulled even if the release timed out.
	 */
	protected void releaseVisualizer()
	{
		try 
		{
		    if(!ThreadRunner.runWithTimeLimit(new VisualizerReleaser(this), 1000L))
		    {
		    	Logger.warn("StatefulDataFeeder", "mAndroidVisualizer.release(); timed-out");
			}	
		    
			// nullify
		    visualizer = null;
			Log.d("n7-Visualizer", "Visualizer(320): nullyfying");	
		} 
		catch (Exception e) 
		{
			visualizer = null;
			Log.d("n7-Visualizer", "Visualizer(324): nullyfying");	
			
			Log.e("StatefulDataFeeder", "Exception while releasing AndroidVisualiser DataFeeder -> " + e.toString()); 
			e.printStackTrace();
		} 
	}
	
	/**
	 * Returns false below level 5 so normal listening goes on. Otherwise a non-zero session falls
	 * back to session 0, session 0 moves to the last reported session, and with none left the
	 * Vizualizer is told.
	 */
	@Override
	public boolean onInactivity(float level)
	{	
		// below the threshold -> go on with normal listening
		if(level < 5.f)
		{
			return(false);
		}
		
		if(currentSession != 0)
		{
			Logger.debug("StatefulDataFeeder", "Inactivity on non-zero session - switching to the default one");
			
			lastSessionId = 0;

			switchSession(lastSessionId);
		}
		else if(lastSessionId > 0)
		{
			Logger.debug("StatefulDataFeeder", "Inactivity on session 0 - switching to the last reported one");
			
			int session = lastSessionId;
			// switchSession stores this session as the last one again.
			lastSessionId = 0;

			switchSession(session);
		}
		else
		{
			Vizualizer.reportInactivity();
		}
		
		return(true);
	}
	
	/**
	 * Each processor returns {new state, follow-up}; run() sets the state and puts a non-null
	 * follow-up at the head of the queue. From BROKEN there is no visualizer to release, so
	 * session and capture changes only take the pending value. A STOPPED request or a failed start
	 * leaves it BROKEN.
	 */
	protected State[] processBrokenState(State newState)
	{
		State[] stateChange = null;
		boolean result;

		if(newState != null)
		{
			switch(newState)
			{
			case CHANGING_SESSION_ID:
				// targeted session became current session
				currentSession = pendingSession;
			break;
			
			case CHANGING_CAPTURE_MODE:
				// targeted capture mode became current capture mode
				waveformMode = pendingWaveformCapture;
			break;

			case STARTED:
				result = initVisualizer(currentSession);
				
				if(result)
				{
					// session was successfully initialized - desired is STARTED
					stateChange = new State[]{State.STARTED, null};
				}
			break;	
			
			default:
			break;
			}
		}
		
		if(stateChange == null)
		{
			// initialization failed - so we are still broke
			stateChange = new State[]{State.BROKEN, null};
		}
		
		return(stateChange);
	}

	/**
	 * Session and capture changes pass through their transient state and requeue STOPPED to come
	 * back here. STARTED first re-enables the existing visualizer. On timeout, exception or no
	 * visualizer it builds a new one, and if that also fails the state stays STOPPED.
	 */
	protected State[] processStoppedState(State newState)
	{
		State[] stateChange = null;
		boolean fail = false;
		boolean result;

		if(newState != null)
		{
			switch(newState)
			{
			case CHANGING_SESSION_ID:
				// go into session change mode first
				stateChange = new State[]{State.CHANGING_SESSION_ID, State.STOPPED};
			break;
			
			case CHANGING_CAPTURE_MODE:
				// go into capture mode change first
				stateChange = new State[]{State.CHANGING_CAPTURE_MODE, State.STOPPED};
			break;
			
			case STARTED:
				if(visualizer != null)
				{
					// try to just start visualizer
					try 
					{
					    if(!ThreadRunner.runWithTimeLimit(new VisualizerEnabler(this), 3000L))
					    {
					    	Logger.warn("StatefulDataFeeder", "mAndroidVisualizer.setEnabled(true); timed-out");
							fail = true;
						}
					} 
					catch (Exception e) 
					{
						Log.e("StatefulDataFeeder", "mAndroidVisualizer.setEnabled(true); failed -> " + e.toString()); 
						e.printStackTrace();
						
						fail = true;
					} 
				}
				else
				{
					// go broke first
					fail = true;
				}
				
				if(fail)
				{
					// if failed then just try to initialize visualizer from scratch
					result = initVisualizer(currentSession);
						
					if(result)
					{
						// session was successfully initialized - desired is STARTED
						stateChange = new State[]{State.STARTED, null};
					}
				}
				else
				{
					// visualizer was started
					stateChange = new State[]{State.STARTED, null};
				}

			break;
			
			default:
			break;
			}
		}

		if(stateChange == null)
		{
			// nothing to do - we are still stopped
			stateChange = new State[]{State.STOPPED, null};
		}
		
		return(stateChange);
	}
	
	/**
	 * A repeated STARTED is ignored. If disabling times out or throws, the visualizer is dropped
	 * and the state becomes BROKEN, so the next STARTED builds a new one.
	 */
	protected State[] processStartedState(State newState)
	{
		State[] stateChange = null;

		if(newState != null)
		{
			switch(newState)
			{
			case CHANGING_SESSION_ID:
				// go into session change mode first
				stateChange = new State[]{State.CHANGING_SESSION_ID, State.STARTED};
			break;
			
			case CHANGING_CAPTURE_MODE:
				// go into capture mode change first
				stateChange = new State[]{State.CHANGING_CAPTURE_MODE, State.STARTED};
			break;

			case STOPPED:
				if(visualizer != null)
				{
					// try to just stop visualizer
					try 
					{
					    if(!ThreadRunner.runWithTimeLimit(new VisualizerDisabler(this), 3000L))
					    {
					    	Logger.warn("StatefulDataFeeder", "mAndroidVisualizer.setEnabled(false); timed-out");
					    	visualizer = null;
							Log.d("n7-Visualizer", "Visualizer(666): nullyfing");	
							
							stateChange = new State[]{State.BROKEN, null};
						}
					    else
					    {
							// visualizer was successfully disabled
							stateChange = new State[]{State.STOPPED, null};
					    }
					} 
					catch (Exception e) 
					{
						Log.e("StatefulDataFeeder", "mAndroidVisualizer.setEnabled(false); failed -> " + e.toString()); 
						e.printStackTrace();
						
						visualizer = null;
						Log.d("n7-Visualizer", "Visualizer(678): nullyfying");	
						
						stateChange = new State[]{State.BROKEN, null};
					}
				}
				else
				{
					// no visualizer, just go to broken state
					stateChange = new State[]{State.BROKEN, null};
				}
			break;
			
			default:
			break;
			}
		}
		
		if(stateChange == null)
		{
			// we stay in started state
			stateChange = new State[]{State.STARTED, null};
		}
		
		return(stateChange);
	}

	/**
	 * newState is the follow-up requeued on entry. It is passed on so BROKEN either starts again
	 * (STARTED) or stays down.
	 */
	protected State[] processChangingSessionId(State newState)
	{
		State[] stateChange = null;

		if(visualizer != null)
		{
			releaseVisualizer();
		}

		// pause for a while after the release
		try 
		{
			// Gives the released visualizer time before a new one is created.
			Thread.sleep(500L);
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
			
		// Reads the latest pending value, which may be newer than the request that began this
		// change.
		currentSession = pendingSession;
		

		// always go to broken state - that will determine where to go later
		stateChange = new State[]{State.BROKEN, newState};
		
		return(stateChange);
	}
	
	/**
	 * Same sequence as a session change, applying the pending capture mode instead.
	 */
	protected State[] processChangingCaptureMode(State newState)
	{
		State[] stateChange = null;
		
		Logger.debug("StatefulDataFeeder", "processChangingCaptureModeState");

		if(visualizer != null)
		{
			releaseVisualizer();
		}

		// pause for a while after the release
		try 
		{
			Thread.sleep(500L);
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
			
		waveformMode = pendingWaveformCapture;
		
		// always go to broken state - that will determine where to go later
		stateChange = new State[]{State.BROKEN, newState};
		
		return(stateChange);
	}
	
	/**
	 * Caller holds queueLock. Only the last STARTED/STOPPED survives, as the wanted end state.
	 * CHANGING_SESSION_ID keeps at most one entry after that last start/stop and one before it;
	 * capture-mode changes are all kept. Example: SESSION;STARTED;SESSION;STOPPED;SESSION becomes
	 * SESSION;STOPPED;SESSION.
	 */
	protected void optimizeStateQueue()
	{
		// optimize queue if there is more than one item in it
		if(stateQueue.size() > 1)
		{
			
			// count up STARTs and STOPs
			int num = 0;
			int continuousSessionChanges = 0;

			for(State item : stateQueue)
			{
				if(item == State.STARTED || item == State.STOPPED)
				{
					num++;
				}
				
				// Counts every session change in the queue, not only adjacent ones.
				continuousSessionChanges = item == State.CHANGING_SESSION_ID ? continuousSessionChanges+1 : continuousSessionChanges;
			}
			
			// if found then optimize
			if(num > 1 || continuousSessionChanges > 1)
			{
				{
					String queue = "";
					Iterator<State> i = stateQueue.iterator();
					while(i.hasNext())
					{
						queue += i.next().name() + ";";
					}
					
					Logger.debug("StatefulDataFeeder", "OPTIMIZING - State queue before optimization -> " + queue);
				}
				
				
				LinkedList<State> tmp = new LinkedList<State>();
				
				// walk backwards
				num = 0;
				continuousSessionChanges = 0;
				for(int i=stateQueue.size()-1; i>=0; i--)
				{
					
					// get element
					State item = stateQueue.get(i);
					
					if((item == State.STARTED || item == State.STOPPED))
					{
						if(num != 0)
						{
							// don't add - we already found one
							continue;
						}
	
						// first item of desired type found (STARTED or STOPPED)
						num = 1;
						continuousSessionChanges = 0;
						
					}
					
					if(item == State.CHANGING_SESSION_ID)
					{
						if(continuousSessionChanges != 0)
						{
							// don't add - we already found one
							continue;
						}
						
						continuousSessionChanges = 1;
					}
					

					// add to queue in reverse order
					tmp.addFirst(item);
				}
				
				// save tmp as a stateQueue
				stateQueue = tmp;
				
				{
					String queue = "";
					Iterator<State> i2 = stateQueue.iterator();
					while(i2.hasNext())
					{
						queue += i2.next().name() + ";";
					}
					
					Logger.debug("StatefulDataFeeder", "OPTIMIZING - State queue after optimization -> " + queue);
				}
			}
		}
	}
	
	/**
	 * Each pass takes one request under queueLock and runs the processor outside the lock, so
	 * requests can still be queued while visualizer calls block for seconds. It then applies the
	 * result. Throwables are caught so the loop never ends.
	 */
	@Override
	public void run()
	{
		State currentState = null;
		State[] stateChange = null;
		
		// loop forever
		while(true)
		{
			try
			{
				// first, try to get element from state queue
				synchronized (queueLock)
				{
					// Runs before each dequeue, so a later start or stop can also merge away a
					// requeued follow-up.
					optimizeStateQueue();
					
					// get item
					if(stateQueue.size() > 0)
					{
						currentState = stateQueue.getFirst();
						stateQueue.removeFirst();
					}
					else
					{
						currentState = null;
					}
				}

				// invoke state processor
				switch(state)
				{
				case BROKEN:
					stateChange = processBrokenState(currentState);
					break;   

				case STOPPED:		
					stateChange = processStoppedState(currentState);
				break;   

				case CHANGING_SESSION_ID:
					stateChange = processChangingSessionId(currentState);
				break;   
				
				case CHANGING_CAPTURE_MODE:
					stateChange = processChangingCaptureMode(currentState);
				break;   

				case STARTED:
					stateChange = processStartedState(currentState);
				break;   

				default:
					stateChange = null;
				break;
				}
				
				try
				{
					// Fixed 200 ms pause between steps.
					Thread.sleep(200);
				}
				catch (Throwable e)
				{
				}
				
				int queueSize = 0;
				
				// now process state change - if there is one
				synchronized(queueLock)
				{
					if(stateChange != null)
					{
						state = stateChange[0];
						if(stateChange[1] != null)
						{
							// Goes to the head, so the follow-up runs before requests queued
							// meanwhile unless optimizeStateQueue drops it.
							stateQueue.addFirst(stateChange[1]);
						}

						Logger.debug("StatefulDataFeeder", 
								"State change - current " + (state != null ? state.name() : "null") + " desired " + (stateChange[1] != null ? stateChange[1].name() : "null")
						);
						{
							String queue = "";
							Iterator<State> i = stateQueue.iterator();
							while(i.hasNext())
							{
								queue += i.next().name() + ";";
							}
							
							Logger.debug("StatefulDataFeeder", "State queue -> " + queue);
						}
						
						stateChange = null;
					}
					
					queueSize = stateQueue.size();
				}
					
				// nothing in queue -> wait for new requests
				if(queueSize == 0)
				{
					synchronized (wakeMonitor) 
					{
						// Request methods notify wakeMonitor; the timeout makes the loop look at
						// the queue again even without a notify. The queue is read again here, so
						// a request queued since the read above is not left waiting.
						synchronized (queueLock) { queueSize = stateQueue.size(); }
						if(queueSize == 0) wakeMonitor.wait(100000L);
					}
				}
				 
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		
	}

	
}
